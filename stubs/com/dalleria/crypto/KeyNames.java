// Stand-in for the hidden-string decoder KeyNames: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.crypto;

public final class KeyNames {
    private KeyNames() {
    }

    public static String name(String s) {
        return s;
    }
}
