// Stand-in for the hidden-string decoder MessageStrings: it decodes nothing, each method returns its argument unchanged.
package shared.text.util;

public final class MessageStrings {
    private MessageStrings() {
    }

    public static String decodeMessage(String s) {
        return s;
    }
}
