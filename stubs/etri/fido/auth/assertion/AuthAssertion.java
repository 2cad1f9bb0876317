// Stand-in for the ETRI FIDO library's etri.fido.auth.assertion.AuthAssertion: the UAF authentication
// assertion (TAG_UAFV1_AUTH_ASSERTION 0x3E02 = SIGNED_DATA 0x3E04 { AAID 0x2E0B, ASSERTION_INFO 0x2E0E,
// AUTHENTICATOR_NONCE 0x2E0F, FINAL_CHALLENGE 0x2E0A, TRANSACTION_CONTENT_HASH 0x2E10, KEYID 0x2E09,
// COUNTERS 0x2E0D } + SIGNATURE 0x2E06).
package etri.fido.auth.assertion;

import etri.fido.auth.common.AuthException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class AuthAssertion {
    byte[] aaid;
    short authenticatorVersion;
    byte authenticationMode;
    short signatureAlgAndEncoding;
    byte[] authnrNonce;
    byte[] finalChallenge;
    byte[] trContentHash;
    byte[] keyId;
    int signCounter;
    byte[] signature;

    public void setAAID(byte[] aaid) {
        this.aaid = aaid;
    }

    public void setAuthenticatorVersion(short version) {
        this.authenticatorVersion = version;
    }

    public void setAuthenticationMode(byte mode) {
        this.authenticationMode = mode;
    }

    public void setSignatureAlgAndEncoding(short alg) {
        this.signatureAlgAndEncoding = alg;
    }

    public void setAuthnrNonce(byte[] nonce) {
        this.authnrNonce = nonce;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setTrContentHash(byte[] hash) {
        this.trContentHash = hash;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignCounter(int counter) {
        this.signCounter = counter;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] encode_SignedData() throws AuthException {
        if (aaid == null || authnrNonce == null || finalChallenge == null || keyId == null) {
            throw new AuthException("signed data incomplete");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Tlv.write(body, 0x2E0B, aaid);
        Tlv.write(body, 0x2E0E, new byte[] {(byte) authenticatorVersion, (byte) (authenticatorVersion >> 8),
                authenticationMode, (byte) signatureAlgAndEncoding, (byte) (signatureAlgAndEncoding >> 8)});
        Tlv.write(body, 0x2E0F, authnrNonce);
        Tlv.write(body, 0x2E0A, finalChallenge);
        Tlv.write(body, 0x2E10, trContentHash == null ? new byte[0] : trContentHash);
        Tlv.write(body, 0x2E09, keyId);
        Tlv.write(body, 0x2E0D, Tlv.int32(signCounter));
        return Tlv.wrap(0x3E04, body.toByteArray());
    }

    public byte[] encode() throws AuthException {
        if (signature == null) {
            throw new AuthException("no signature");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(encode_SignedData());
        Tlv.write(body, 0x2E06, signature);
        return Tlv.wrap(0x3E02, body.toByteArray());
    }

    public short calcTLVSize() {
        try {
            return (short) encode().length;
        } catch (AuthException e) {
            return 0;
        }
    }

    public boolean equal(AuthAssertion other) {
        try {
            return other != null && Arrays.equals(encode(), other.encode());
        } catch (AuthException e) {
            return false;
        }
    }
}
