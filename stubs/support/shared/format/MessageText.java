// Stand-in for the hidden-string decoder MessageText: it decodes nothing, each method returns its argument unchanged.
package support.shared.format;

public final class MessageText {
    private MessageText() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
