// Stand-in for the hidden-string decoder RSKSWSidManager: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.ksw;

public final class RSKSWSidManager {
    private RSKSWSidManager() {
    }

    public static String decode(String s) {
        return s;
    }

    public static String anyValidIdentifierName(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
