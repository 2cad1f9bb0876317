// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.PassUnsupportedException): what PassService.initialize
// throws on a device without Samsung Pass.
package com.samsung.android.authfw.pass.sdk;

public class PassUnsupportedException extends Exception {
    public static final int DEVICE_NOT_SUPPORTED = 0;

    private final int errorType;

    public PassUnsupportedException(String message, int errorType) {
        super(message);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
