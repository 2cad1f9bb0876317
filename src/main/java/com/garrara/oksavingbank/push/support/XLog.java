/*
 * Static logging entry points that take a message string; every method body is empty, so these
 * calls write nothing.
 */
package com.garrara.oksavingbank.push.support;

public class XLog {

    private static final String TAG = XLog.class.getSimpleName();

    public static void v(final String msg) {
    }

    public static void d(final String msg) {
    }

    public static void i(final String msg) {
    }

    public static void w(final String msg) {
    }

    public static void printstackTrace(final String msg) {
    }
}
