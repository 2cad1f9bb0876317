// Stand-in for the hidden-string decoder KeyText: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class KeyText {
    private KeyText() {
    }

    public static String decode(String s) {
        return s;
    }
}
