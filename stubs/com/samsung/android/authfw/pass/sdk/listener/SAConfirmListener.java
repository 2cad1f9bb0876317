// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener).
package com.samsung.android.authfw.pass.sdk.listener;

public interface SAConfirmListener {
    void onFinished(int resultCode, String errorMessage);
}
