// Stand-in for the hidden-string decoder AsmStrings: it decodes nothing, each method returns its argument unchanged.
package support.shared.text.strings;

public final class AsmStrings {
    private AsmStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
