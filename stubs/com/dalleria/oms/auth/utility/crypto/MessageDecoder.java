// Stand-in for the hidden-string decoder MessageDecoder: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.auth.utility.crypto;

public final class MessageDecoder {
    private MessageDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
