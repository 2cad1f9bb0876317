// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForAuthenticateListener {
    void onFinished(int state);
}
