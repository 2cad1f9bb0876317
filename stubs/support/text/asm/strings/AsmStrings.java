// Stand-in for the hidden-string decoder AsmStrings: it decodes nothing, each method returns its argument unchanged.
package support.text.asm.strings;

public final class AsmStrings {
    private AsmStrings() {
    }

    public static String decode(String s) {
        return s;
    }
}
