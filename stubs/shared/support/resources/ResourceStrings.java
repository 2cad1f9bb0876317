// Stand-in for the hidden-string decoder ResourceStrings: it decodes nothing, each method returns its argument unchanged.
package shared.support.resources;

public final class ResourceStrings {
    private ResourceStrings() {
    }

    public static String getString(String s) {
        return s;
    }
}
