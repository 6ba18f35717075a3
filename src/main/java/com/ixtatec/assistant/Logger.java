/*
 * Thin wrappers over android.util.Log. debug takes its own tag and the others use "Box". d and i
 * build the message with String.format.
 */
package com.ixtatec.assistant;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "Box";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String msg, Throwable e) {
        // The throwable's stack trace is logged with the message.
        Log.e(TAG, msg, e);
    }
}
