package util;

import android.util.Log;

/**
 * Log wrappers for the transport: each writes only when its tag is loggable at that level.
 */
public final class MapFactory {
    private MapFactory() {
    }

    /**
     * The transport's tag for tag, cut to the 23 characters that Log allows.
     */
    public static String getTag(String tag) {
        String tagWithPrefix = "TRuntime." + tag;
        return tagWithPrefix.length() > 23 ? tagWithPrefix.substring(0, 23) : tagWithPrefix;
    }

    public static void logError(String tag, String message, Throwable error) {
        String tagWithPrefix = getTag(tag);
        if (Log.isLoggable(tagWithPrefix, Log.ERROR)) {
            Log.e(tagWithPrefix, message, error);
        }
    }

    public static void logDebug(String tag, String format, Object arg) {
        String tagWithPrefix = getTag(tag);
        if (Log.isLoggable(tagWithPrefix, Log.DEBUG)) {
            Log.d(tagWithPrefix, String.format(format, arg));
        }
    }
}
