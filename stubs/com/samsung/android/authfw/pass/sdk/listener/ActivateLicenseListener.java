// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener).
package com.samsung.android.authfw.pass.sdk.listener;

public interface ActivateLicenseListener {
    void onFinished(int resultCode);
}
