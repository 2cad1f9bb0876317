// Stand-in for the hidden-string decoder Extras: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class Extras {
    private Extras() {
    }

    public static String value(String s) {
        return s;
    }
}
