// Stand-in for the ETRI FIDO library's etri.fido.auth.common.Tags: the UAF authentication modes that an
// assertion records (UAF authenticator commands, "AuthenticationMode").
package etri.fido.auth.common;

public final class Tags {
    public static final byte Value_User_Explicitly_Verified = 0x01;
    public static final byte Value_User_Explicitly_Confirm_Tranaction_Content = 0x02;

    private Tags() {
    }
}
