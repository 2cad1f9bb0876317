// Stand-in for the hidden-string decoder CryptoStringDecoder: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class CryptoStringDecoder {
    private CryptoStringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
