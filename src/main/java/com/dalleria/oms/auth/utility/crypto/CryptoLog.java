package com.dalleria.oms.auth.utility.crypto;

import etri.fido.auth.utility.ByteHelper;

import setting.RaonLog;

/**
 * The crypto package's log, to RaonLog.
 */
public class CryptoLog {
    private static final String TAG = "CryptoLog";

    public static void log(String tag, String message) {
        RaonLog.d(tag, message);
    }

    public static void log(String message) {
        RaonLog.d(TAG, message);
    }

    public static void debug(String message) {
        RaonLog.d(TAG, message);
    }

    public static void logWarning(String message) {
        RaonLog.e(TAG, message);
    }

    public static void dump(String label, byte[] data) {
        RaonLog.d(TAG, label + ByteHelper.byteArrayToHexString(data));
    }

    public static void logBytes(String label, byte[] data) {
        dump(label, data);
    }

    public static void store(String label, byte[] data) {
        dump(label, data);
    }
}
