// Stand-in for the hidden-string decoder SessionInfo: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class SessionInfo {
    private SessionInfo() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
