// Stand-in for the ETRI FIDO library's etri.fido.utility.Base64URLHelper: URL-safe Base64 without
// padding, as UAF messages carry their binary fields.
package etri.fido.utility;

import java.util.Base64;

public final class Base64URLHelper {
    private Base64URLHelper() {
    }

    public static String encodeToString(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getUrlDecoder().decode(data.trim().replace("=", ""));
    }
}
