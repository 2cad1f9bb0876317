// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForBindListener {
    void onFinished(int state);
}
