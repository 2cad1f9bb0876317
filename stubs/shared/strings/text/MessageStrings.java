// Stand-in for the hidden-string decoder MessageStrings: it decodes nothing, each method returns its argument unchanged.
package shared.strings.text;

public final class MessageStrings {
    private MessageStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
