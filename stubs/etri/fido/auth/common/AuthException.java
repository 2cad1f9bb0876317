// Stand-in for the ETRI FIDO library's etri.fido.auth.common.AuthException: the checked error of its
// TLV, crypto and assertion helpers.
package etri.fido.auth.common;

public class AuthException extends Exception {
    public AuthException() {
        super();
    }

    public AuthException(String message) {
        super(message);
    }
}
