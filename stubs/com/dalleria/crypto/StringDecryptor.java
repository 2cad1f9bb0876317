// Stand-in for the hidden-string decoder StringDecryptor: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decode(String s) {
        return s;
    }
}
