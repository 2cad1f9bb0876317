// Stand-in for the hidden-string decoder ResourceStrings: it decodes nothing, each method returns its argument unchanged.
package lib.core.res;

public final class ResourceStrings {
    private ResourceStrings() {
    }

    public static String decodeString(String s) {
        return s;
    }
}
