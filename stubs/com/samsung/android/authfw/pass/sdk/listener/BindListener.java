// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.BindListener).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface BindListener {
    void onFinished(int state, AuthenticateResult info);
}
