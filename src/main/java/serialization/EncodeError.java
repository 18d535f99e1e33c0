package serialization;

/**
 * A value could not be encoded.
 */
public final class EncodeError extends RuntimeException {
    public EncodeError(String message) {
        super(message);
    }
}
