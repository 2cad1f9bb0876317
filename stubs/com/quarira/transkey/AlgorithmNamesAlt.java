// Stand-in for the hidden-string decoder AlgorithmNamesAlt: it decodes nothing, each method returns its argument unchanged.
package com.quarira.transkey;

public final class AlgorithmNamesAlt {
    private AlgorithmNamesAlt() {
    }

    public static String decode(String s) {
        return s;
    }
}
