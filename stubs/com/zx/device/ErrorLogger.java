/*
 * Stand-in for the device SDK's ErrorLogger (com.zx.device): writes caught errors to the Android
 * log.
 */
package com.zx.device;

import android.util.Log;

public class ErrorLogger {

    public final LogManager logManager = new LogManager();

    public static class Holder {
        public static final ErrorLogger INSTANCE = new ErrorLogger();
    }

    public static class LogManager {
        public final LogPrinter logger = new LogPrinter();
    }

    public static class LogPrinter {
        public void println(int priority, Object tag, Object msg, Throwable throwable) {
            Log.println(priority, tag == null ? "zx" : tag.toString(),
                    (msg == null ? "" : msg + "\n") + Log.getStackTraceString(throwable));
        }
    }

    public static void log(Throwable throwable) {
        Holder.INSTANCE.logManager.logger.println(Log.ERROR, null, null, throwable);
    }
}
