// Stand-in for the hidden-string decoder StringTable: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.oms.asm.storage;

public final class StringTable {
    private StringTable() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
