// Stand-in for the hidden-string decoder StringDecryptor: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.mvaccine.crypto;

public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decrypt(String s) {
        return s;
    }
}
