// Stand-in for the hidden-string decoder MessageText: it decodes nothing, each method returns its argument unchanged.
package common.strings.text;

public final class MessageText {
    private MessageText() {
    }

    public static String decodeMessageText(String s) {
        return s;
    }
}
