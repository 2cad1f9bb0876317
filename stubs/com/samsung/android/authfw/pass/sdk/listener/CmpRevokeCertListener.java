// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface CmpRevokeCertListener {
    void onFinished(int state, AuthenticateResult info);
}
