/*
 * Logging calls taking a tag and message; each method body is empty.
 */
package com.rallelix.selvyimageprocessing.idcard.util;

public class RalleLixLog {

    public static void d(String TAG, String message) {
    }

    public static void e(String TAG, String message) {
    }

    public static void i(String TAG, String message) {
    }
}
