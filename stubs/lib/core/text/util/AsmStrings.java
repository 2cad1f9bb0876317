// Stand-in for the hidden-string decoder AsmStrings: it decodes nothing, each method returns its argument unchanged.
package lib.core.text.util;

public final class AsmStrings {
    private AsmStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
