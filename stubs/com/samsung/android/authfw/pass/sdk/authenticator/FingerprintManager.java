// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager): no Samsung Pass
// fingerprint authenticator on this device.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;

public final class FingerprintManager {
    private FingerprintManager() {
    }

    public static FingerprintManager getInstance(Context context) {
        return new FingerprintManager();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public void startIdentify(FingerprintAuthenticateListener listener) {
        listener.onAuthenticationError(-1, "Samsung Pass fingerprint is not available on this device");
    }

    public interface FingerprintAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }
}
