package functions;

/**
 * A suspended call, resumed with its result.
 */
public interface CancellableCall {
    void resume(Object result);
}
