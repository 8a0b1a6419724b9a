package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;

import org.apache.log4j.Logger;

/**
 * The app's log: android.util.Log plus, once initFileLogger has run, the log4j file log.
 * k() is the developer log and goes to the debug level.
 */
public class Log {

    private static Logger sFileLogger = null;

    public static void initFileLogger(Context context) {
        Log4jHelper.configure(context);
        sFileLogger = Log4jHelper.getLogger("app");
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        if (sFileLogger != null) sFileLogger.error(tag + " " + msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
        if (sFileLogger != null) sFileLogger.warn(tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        if (sFileLogger != null) sFileLogger.info(tag + " " + msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void k(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
