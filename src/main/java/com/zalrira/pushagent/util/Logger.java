package com.zalrira.pushagent.util;

import android.util.Log;

/**
 * The agent's log, to android.util.Log under the callers' tags.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(Exception e) {
        Log.e("NTPAgent", String.valueOf(e), e);
    }
}
