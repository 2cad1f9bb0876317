// Stand-in for the hidden-string decoder ErrorText: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.text;

public final class ErrorText {
    private ErrorText() {
    }

    public static String decode(String s) {
        return s;
    }
}
