// Stand-in for the hidden-string decoder CryptoMessages: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class CryptoMessages {
    private CryptoMessages() {
    }

    public static String decode(String s) {
        return s;
    }
}
