// Stand-in for kotlin.Result: the real class names these members box-impl and constructor-impl,
// which Java can't call. A value is a success, or a Failure that carries the exception.
package kotlin;

public final class Result {
    public final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static Result box_impl(Object value) {
        return new Result(value);
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
