// Stand-in for the hidden-string decoder StringDecoder: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.asm.storage;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
