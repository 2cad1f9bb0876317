// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.PassStatus): a state's name for the logs.
package com.samsung.android.authfw.pass.sdk;

public final class PassStatus {
    private PassStatus() {
    }

    public static String stringValueOf(int state) {
        return "PassStatus(" + state + ")";
    }
}
