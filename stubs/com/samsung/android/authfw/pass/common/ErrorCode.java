// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.common.ErrorCode): a code's name for the logs.
package com.samsung.android.authfw.pass.common;

public final class ErrorCode {
    private ErrorCode() {
    }

    public static String stringValueOf(int code) {
        return "ErrorCode(" + code + ")";
    }
}
