// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.authenticator.IrisManager): no Samsung Pass iris
// authenticator on this device.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.util.Size;
import android.view.View;

public final class IrisManager {
    private IrisManager() {
    }

    public static IrisManager getInstance(Context context) {
        return new IrisManager();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public Size getMinimumIrisViewSize() {
        return new Size(0, 0);
    }

    public void startIdentify(View irisView, IrisAuthenticateListener listener) {
        listener.onAuthenticationError(-1, "Samsung Pass iris is not available on this device");
    }

    public boolean cancelIdentify() {
        return false;
    }

    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(byte[] wrappedData);

        void onAuthenticationFailed();
    }
}
