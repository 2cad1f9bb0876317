// Stand-in for the hidden-string decoder CryptoStrings: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class CryptoStrings {
    private CryptoStrings() {
    }

    public static String decode(String s) {
        return s;
    }

    public static String getString(String s) {
        return s;
    }
}
