// Stand-in for the hidden-string decoder ErrorText: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.common;

public final class ErrorText {
    private ErrorText() {
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String getText(String s) {
        return s;
    }
}
