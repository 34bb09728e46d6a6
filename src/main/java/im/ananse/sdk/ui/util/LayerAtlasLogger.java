package im.ananse.sdk.ui.util;

import android.util.Log;

/**
 * Simple Logger utility class
 */
public class LayerAtlasLogger {

    private static volatile boolean forceLoggable = false;

    /**
     * The log methods don't check isLoggable, so callers that want level filtering call it first.
     */
    public static void logVerbose(String message) {
        Log.v("LayerAtlas", message);
    }

    /**
     * Log a message and an exception at error level.
     *
     * @param message   a string to log.
     * @param exception an Exception to log.
     */
    public static void logException(String message, Throwable exception) {
        Log.e("LayerAtlas", message, exception);
    }

    /**
     * Check if logging is enabled.
     *
     * @param logLevel a log level
     * @return whether the log should be made for the specified level
     */
    public static boolean isLoggable(int logLevel) {
        // The tag "LayerAtlas" must stay within 23 characters, the limit Log.isLoggable enforces
        // on some Android versions.
        return forceLoggable || Log.isLoggable("LayerAtlas", logLevel);
    }

    /**
     * Log an info-level string.
     *
     * @param message a string to log.
     */
    public static void logInfo(String message) {
        Log.i("LayerAtlas", message);
    }

    /**
     * Log an error-level string.
     *
     * @param message a string to log.
     */
    public static void logError(String message) {
        Log.e("LayerAtlas", message);
    }
}
