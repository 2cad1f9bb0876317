// Stand-in for the ETRI FIDO library's etri.fido.auth.assertion.RegAssertion: the UAF registration
// assertion (TAG_UAFV1_REG_ASSERTION 0x3E01 = KRD 0x3E03 { AAID 0x2E0B, ASSERTION_INFO 0x2E0E,
// FINAL_CHALLENGE 0x2E0A, KEYID 0x2E09, COUNTERS 0x2E0D, PUB_KEY 0x2E0C } + ATTESTATION_BASIC_FULL 0x3E07
// { SIGNATURE 0x2E06, ATTESTATION_CERT 0x2E05 ... } or ATTESTATION_BASIC_SURROGATE 0x3E08 { SIGNATURE }).
package etri.fido.auth.assertion;

import etri.fido.auth.common.AuthException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class RegAssertion {
    public static final short ATTESTATION_BASIC_FULL = 0x3E07;
    public static final short ATTESTATION_BASIC_SURROGATE = 0x3E08;

    byte[] aaid;
    short authenticatorVersion;
    byte authenticationMode;
    short signatureAlgAndEncoding;
    short publicKeyAlgAndEncoding;
    byte[] finalChallenge;
    byte[] keyId;
    int signCounter;
    int regCounter;
    byte[] publicKey;
    short attestationType;
    byte[] signature;
    byte[][] attestationCerts;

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

    public void setPublicKeyAlgAndEncoding(short alg) {
        this.publicKeyAlgAndEncoding = alg;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignCounter(int counter) {
        this.signCounter = counter;
    }

    public void setRegCounter(int counter) {
        this.regCounter = counter;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setAttestationType(short type) {
        this.attestationType = type;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setAttestationCerts(byte[][] certs) {
        this.attestationCerts = certs;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] encode_KRD() throws AuthException {
        if (aaid == null || finalChallenge == null || keyId == null || publicKey == null) {
            throw new AuthException("key registration data incomplete");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Tlv.write(body, 0x2E0B, aaid);
        Tlv.write(body, 0x2E0E, new byte[] {(byte) authenticatorVersion, (byte) (authenticatorVersion >> 8),
                authenticationMode, (byte) signatureAlgAndEncoding, (byte) (signatureAlgAndEncoding >> 8),
                (byte) publicKeyAlgAndEncoding, (byte) (publicKeyAlgAndEncoding >> 8)});
        Tlv.write(body, 0x2E0A, finalChallenge);
        Tlv.write(body, 0x2E09, keyId);
        ByteArrayOutputStream counters = new ByteArrayOutputStream();
        counters.writeBytes(Tlv.int32(signCounter));
        counters.writeBytes(Tlv.int32(regCounter));
        Tlv.write(body, 0x2E0D, counters.toByteArray());
        Tlv.write(body, 0x2E0C, publicKey);
        return Tlv.wrap(0x3E03, body.toByteArray());
    }

    public byte[] encode() throws AuthException {
        if (signature == null || (attestationType != ATTESTATION_BASIC_FULL && attestationType != ATTESTATION_BASIC_SURROGATE)) {
            throw new AuthException("attestation incomplete");
        }
        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        Tlv.write(attestation, 0x2E06, signature);
        if (attestationType == ATTESTATION_BASIC_FULL) {
            if (attestationCerts == null || attestationCerts.length == 0) {
                throw new AuthException("no attestation certificate");
            }
            for (byte[] cert : attestationCerts) {
                Tlv.write(attestation, 0x2E05, cert);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(encode_KRD());
        Tlv.write(body, attestationType, attestation.toByteArray());
        return Tlv.wrap(0x3E01, body.toByteArray());
    }

    public short calcTLVSize() {
        try {
            return (short) encode().length;
        } catch (AuthException e) {
            return 0;
        }
    }

    public boolean equal(RegAssertion other) {
        try {
            return other != null && Arrays.equals(encode(), other.encode());
        } catch (AuthException e) {
            return false;
        }
    }
}
