package com.dalleria.cert;

import android.os.Build;

import unnamed.ServerConfig;

/** The device values that the certificate screens join to a PIN, and the channel-encryption URL. */
final class KeyHelper {
    static String encUrl = ServerConfig.INSTANCE.getRequestUrlAlt();

    private KeyHelper() {
    }

    /** The bio key (E2) of this device. */
    static String getE2() {
        return Build.FINGERPRINT;
    }
}
