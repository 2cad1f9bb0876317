// Stand-in for the hidden-string decoder CryptoText: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.auth.utility.crypto;

public final class CryptoText {
    private CryptoText() {
    }

    public static String decodeCryptoText(String s) {
        return s;
    }
}
