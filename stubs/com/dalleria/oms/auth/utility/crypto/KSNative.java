// Stand-in for the vendor's native crypto library behind KSNative (Diffie-Hellman session keys, EME
// encryption, PKCS#1 signing and verification), which cannot be had here. No job of the app reaches
// these calls; each reports failure (a non-zero result, outputs left as they are), so that the callers
// take their own error paths.
package com.dalleria.oms.auth.utility.crypto;

public final class KSNative {
    private static final int FAILED = -1;

    private KSNative() {
    }

    public static void nativeGetDHPubKey(byte[] publicKey) {
    }

    public static void nativeGetDHK(byte[] sharedSecret, byte[] peerPublicKey) {
    }

    public static void b(byte[] out, byte[] key, byte[] data) {
    }

    public static int nativeEmeEncrypt(byte[] out, byte[] key, int keyLength, byte[] data, int dataLength) {
        return FAILED;
    }

    public static int nativePkcs1SignWithHash(byte[] out, byte[] digest, int digestLength, byte[] key, int keyLength, int outLength) {
        return FAILED;
    }

    public static int nativePkcs1Sign(byte[] out, byte[] digest, int digestLength, byte[] key, int keyLength, int outLength) {
        return FAILED;
    }

    public static int nativePkcs1SignOtherWithHash(byte[] out, byte[] digest, int digestLength, byte[] key, int keyLength, int outLength) {
        return FAILED;
    }

    public static int nativePkcs1SignOther(byte[] out, byte[] digest, int digestLength, byte[] key, int keyLength, int outLength) {
        return FAILED;
    }

    public static int nativePkcs1Verify(byte[] signature, int signatureLength, byte[] key, int keyLength, byte[] plain, int plainLength, int algorithm) {
        return FAILED;
    }
}
