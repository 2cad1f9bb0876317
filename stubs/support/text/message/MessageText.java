// Stand-in for the hidden-string decoder MessageText: it decodes nothing, each method returns its argument unchanged.
package support.text.message;

public final class MessageText {
    private MessageText() {
    }

    public static String decode(String s) {
        return s;
    }
}
