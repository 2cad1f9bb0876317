// Stand-in for the hidden-string decoder StringDecoder: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
