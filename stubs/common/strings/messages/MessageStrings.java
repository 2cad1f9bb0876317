// Stand-in for the hidden-string decoder MessageStrings: it decodes nothing, each method returns its argument unchanged.
package common.strings.messages;

public final class MessageStrings {
    private MessageStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
