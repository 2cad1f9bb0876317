// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.UnbindListener).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface UnbindListener {
    void onFinished(int state, AuthenticateResult info);
}
