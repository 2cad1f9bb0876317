// Stand-in for the hidden-string decoder CertificatePolicies: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class CertificatePolicies {
    private CertificatePolicies() {
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }
}
