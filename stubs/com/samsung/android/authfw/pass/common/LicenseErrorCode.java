// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.common.LicenseErrorCode): a code's name for the logs.
package com.samsung.android.authfw.pass.common;

public final class LicenseErrorCode {
    private LicenseErrorCode() {
    }

    public static String stringValueOf(int code) {
        return "LicenseErrorCode(" + code + ")";
    }
}
