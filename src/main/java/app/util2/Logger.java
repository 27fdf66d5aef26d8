/*
 * Wraps android.util.Log: log writes at info level under a tag the caller gives, the others write
 * at their own level under the shared tag, and logError adds the throwable's stack trace.
 */
package app.util2;

import android.util.Log;

/**
 * The app's log calls, written to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "smartshop";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
