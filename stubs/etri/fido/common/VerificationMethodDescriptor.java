// Stand-in for the ETRI FIDO library's etri.fido.common.VerificationMethodDescriptor: a user
// verification method of the FIDO metadata (JSON model).
package etri.fido.common;

public class VerificationMethodDescriptor {
    private int userVerification;

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }
}
