// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.operation.SCertificate): a certificate kept by the service.
package com.samsung.android.authfw.pass.sdk.operation;

import java.security.cert.X509Certificate;

public final class SCertificate {
    private final X509Certificate certificate;
    private final String authenticatorType;

    SCertificate(X509Certificate certificate, String authenticatorType) {
        this.certificate = certificate;
        this.authenticatorType = authenticatorType;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }
}
