// Stand-in for the hidden-string decoder AsmStrings: it decodes nothing, each method returns its argument unchanged.
package app.common.text.strings;

public final class AsmStrings {
    private AsmStrings() {
    }

    public static String decode(String s) {
        return s;
    }
}
