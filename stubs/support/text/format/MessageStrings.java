// Stand-in for the hidden-string decoder MessageStrings: it decodes nothing, each method returns its argument unchanged.
package support.text.format;

public final class MessageStrings {
    private MessageStrings() {
    }

    public static String decode(String s) {
        return s;
    }
}
