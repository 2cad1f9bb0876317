// Stand-in for the hidden-string decoder ResourceStrings: it decodes nothing, each method returns its argument unchanged.
package support.text.resource;

public final class ResourceStrings {
    private ResourceStrings() {
    }

    public static String decode(String s) {
        return s;
    }
}
