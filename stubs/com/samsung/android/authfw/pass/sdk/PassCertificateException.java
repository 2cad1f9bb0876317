// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.PassCertificateException).
package com.samsung.android.authfw.pass.sdk;

public class PassCertificateException extends Exception {
    public PassCertificateException(String message) {
        super(message);
    }
}
