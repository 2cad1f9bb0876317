// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForUnbindListener {
    void onFinished(int state);
}
