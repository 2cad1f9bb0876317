// Stand-in for the hidden-string decoder MessageStrings: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class MessageStrings {
    private MessageStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String getString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
