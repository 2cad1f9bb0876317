// Stand-in for the ETRI FIDO library's etri.fido.utility.FIDODebug: the field comparisons that the
// TLV messages' matches() use (arrays by content, nested arrays deeply).
package etri.fido.utility;

import java.util.Objects;

public final class FIDODebug {
    private FIDODebug() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
