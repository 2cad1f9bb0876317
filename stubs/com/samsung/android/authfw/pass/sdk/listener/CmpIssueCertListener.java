// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface CmpIssueCertListener {
    void onFinished(int state, AuthenticateResult info);
}
