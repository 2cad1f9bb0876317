// Stand-in for the ETRI FIDO library's etri.fido.auth.assertion.AuthAssertionDecoder: reads back the
// TLV that AuthAssertion.encode writes.
package etri.fido.auth.assertion;

import etri.fido.auth.common.AuthException;

import java.util.Map;

public class AuthAssertionDecoder {
    public AuthAssertion decode(byte[] raw) throws AuthException {
        Map<Integer, byte[]> outer = Tlv.children(Tlv.unwrap(raw, 0x3E02));
        Map<Integer, byte[]> signed = Tlv.children(Tlv.need(outer, 0x3E04));
        byte[] info = Tlv.need(signed, 0x2E0E);
        if (info.length != 5) {
            throw new AuthException("bad assertion info");
        }
        AuthAssertion a = new AuthAssertion();
        a.setAAID(Tlv.need(signed, 0x2E0B));
        a.setAuthenticatorVersion(Tlv.readShort(info, 0));
        a.setAuthenticationMode(info[2]);
        a.setSignatureAlgAndEncoding(Tlv.readShort(info, 3));
        a.setAuthnrNonce(Tlv.need(signed, 0x2E0F));
        a.setFinalChallenge(Tlv.need(signed, 0x2E0A));
        byte[] tc = Tlv.need(signed, 0x2E10);
        a.setTrContentHash(tc.length == 0 ? null : tc);
        a.setKeyId(Tlv.need(signed, 0x2E09));
        byte[] counters = Tlv.need(signed, 0x2E0D);
        if (counters.length != 4) {
            throw new AuthException("bad counters");
        }
        a.setSignCounter(Tlv.readInt(counters, 0));
        a.setSignature(Tlv.need(outer, 0x2E06));
        return a;
    }
}
