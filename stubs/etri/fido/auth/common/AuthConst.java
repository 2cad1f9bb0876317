// Stand-in for the ETRI FIDO library's etri.fido.auth.common.AuthConst: the UAF assertion scheme name.
package etri.fido.auth.common;

public final class AuthConst {
    public static final byte[] Assertion_Scheme = "UAFV1TLV".getBytes();

    private AuthConst() {
    }
}
