package util;

import java.io.Closeable;

import random.RandomStream;

public final class RandomFactory {
    private RandomFactory() {
    }

    public static RandomStream create(int seed) {
        return new RandomStream(seed);
    }

    /**
     * Closes closeable after cause was thrown; a failure to close is added to cause as suppressed.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
