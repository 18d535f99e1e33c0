package lambdas;

/**
 * Base of the function objects; keeps how many arguments the function takes.
 */
public abstract class FunctionBase {
    public final int arity;

    public FunctionBase(int arity) {
        this.arity = arity;
    }
}
