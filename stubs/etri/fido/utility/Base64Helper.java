// Stand-in for the ETRI FIDO library's etri.fido.utility.Base64Helper: standard Base64.
package etri.fido.utility;

import java.util.Base64;

public final class Base64Helper {
    private Base64Helper() {
    }

    public static String encodeToString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
