// Stand-in for the hidden-string decoder AlgorithmNames: it decodes nothing, each method returns its argument unchanged.
package com.quarira.transkey;

public final class AlgorithmNames {
    private AlgorithmNames() {
    }

    public static String decode(String s) {
        return s;
    }
}
