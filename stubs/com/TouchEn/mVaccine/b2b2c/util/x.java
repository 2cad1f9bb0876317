// Stand-in for the mVaccine SDK's hidden-string decoder com.TouchEn.mVaccine.b2b2c.util.x: it decodes
// nothing, it returns its argument's text unchanged.
package com.TouchEn.mVaccine.b2b2c.util;

public final class x {
    private x() {
    }

    public static String anyValidIdentifierName(Object s) {
        return String.valueOf(s);
    }
}
