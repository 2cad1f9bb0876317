package com.dalleria.ksw;

import android.util.Log;

/** The module's log, on android.util.Log while its flag is set. */
public final class RSKSWLog {
    private static final String TAG = "RSKSW";
    private static boolean flag = true;

    private RSKSWLog() {
    }

    public static void setFLAG(boolean on) {
        flag = on;
    }

    public static void e(String tag, String msg) {
        if (flag) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void printStackTrace(Exception e) {
        if (flag) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
