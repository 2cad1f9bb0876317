// Stand-in for the hidden-string decoder StringCodec: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String s) {
        return s;
    }
}
