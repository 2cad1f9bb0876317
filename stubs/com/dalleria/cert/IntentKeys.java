// Stand-in for the hidden-string decoder IntentKeys: it decodes nothing, each method returns its argument unchanged.
package com.dalleria.cert;

public final class IntentKeys {
    private IntentKeys() {
    }

    public static String key(String s) {
        return s;
    }
}
