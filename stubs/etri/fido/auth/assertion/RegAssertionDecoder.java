// Stand-in for the ETRI FIDO library's etri.fido.auth.assertion.RegAssertionDecoder: reads back the
// TLV that RegAssertion.encode writes.
package etri.fido.auth.assertion;

import etri.fido.auth.common.AuthException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegAssertionDecoder {
    public RegAssertion decode(byte[] raw) throws AuthException {
        Map<Integer, byte[]> outer = Tlv.children(Tlv.unwrap(raw, 0x3E01));
        Map<Integer, byte[]> krd = Tlv.children(Tlv.need(outer, 0x3E03));
        byte[] info = Tlv.need(krd, 0x2E0E);
        byte[] counters = Tlv.need(krd, 0x2E0D);
        if (info.length != 7 || counters.length != 8) {
            throw new AuthException("bad key registration data");
        }
        RegAssertion a = new RegAssertion();
        a.setAAID(Tlv.need(krd, 0x2E0B));
        a.setAuthenticatorVersion(Tlv.readShort(info, 0));
        a.setAuthenticationMode(info[2]);
        a.setSignatureAlgAndEncoding(Tlv.readShort(info, 3));
        a.setPublicKeyAlgAndEncoding(Tlv.readShort(info, 5));
        a.setFinalChallenge(Tlv.need(krd, 0x2E0A));
        a.setKeyId(Tlv.need(krd, 0x2E09));
        a.setSignCounter(Tlv.readInt(counters, 0));
        a.setRegCounter(Tlv.readInt(counters, 4));
        a.setPublicKey(Tlv.need(krd, 0x2E0C));
        short type = outer.containsKey((int) RegAssertion.ATTESTATION_BASIC_FULL)
                ? RegAssertion.ATTESTATION_BASIC_FULL : RegAssertion.ATTESTATION_BASIC_SURROGATE;
        byte[] attestation = Tlv.need(outer, type);
        a.setAttestationType(type);
        a.setSignature(Tlv.need(Tlv.children(attestation), 0x2E06));
        if (type == RegAssertion.ATTESTATION_BASIC_FULL) {
            List<byte[]> certs = new ArrayList<>();
            int pos = 0;
            while (pos < attestation.length) {
                int tag = Tlv.readShort(attestation, pos) & 0xffff;
                int len = Tlv.readShort(attestation, pos + 2) & 0xffff;
                if (tag == 0x2E05) {
                    ByteArrayOutputStream cert = new ByteArrayOutputStream();
                    cert.write(attestation, pos + 4, len);
                    certs.add(cert.toByteArray());
                }
                pos += 4 + len;
            }
            a.setAttestationCerts(certs.toArray(new byte[0][]));
        }
        return a;
    }
}
