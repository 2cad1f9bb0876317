/*
 * Holds the library version and formats it as a dotted string.
 */
package dravetra.safetoken;

public final class SafetokenVersion {

    public static final int MAJOR = 3;
    public static final int MINOR = 3;
    public static final int PATCH = 0;

    /**
     * Yields "3.3.0" from the constants.
     */
    public static String getVersion() {
        return String.format("%d.%d.%d", MAJOR, MINOR, PATCH);
    }
}
