// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface AuthenticateListener {
    void onFinished(int state, AuthenticateResult info);
}
