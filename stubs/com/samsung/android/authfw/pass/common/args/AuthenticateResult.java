// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.common.args.AuthenticateResult): no service runs here, so no
// result carries a token or data.
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateResult {
    public String getSvcAuthToken() {
        return null;
    }

    public String getAdditionalData() {
        return null;
    }
}
