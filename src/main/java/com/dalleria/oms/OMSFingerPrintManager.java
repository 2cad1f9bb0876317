package com.dalleria.oms;

/**
 * The FIDO client's fingerprint setting: on Android 9 and later the fingerprint is asked through the
 * platform's BiometricPrompt.
 */
public class OMSFingerPrintManager {

    public static boolean IsUseBiometric() {
        return true;
    }
}
