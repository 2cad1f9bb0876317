// Stand-in for the AppIron SDK's com.barun.appiron.android.AppIronException (not served).
package com.barun.appiron.android;

public class AppIronException extends Exception {
    private final int errorCode;

    public AppIronException(int errorCode) {
        super("AppIron error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
