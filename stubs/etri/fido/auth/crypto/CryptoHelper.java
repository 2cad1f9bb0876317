// Stand-in for the ETRI FIDO library's etri.fido.auth.crypto.CryptoHelper: wrap keys (AES-CBC with PKCS#5
// padding and a zero IV, so that the same key and data always give the same cipher text, as the callers
// compare passcodes encrypted anew with stored ones), random bytes, SHA-256, the user verification token, and the
// assertion signature with the authenticator's key (UAF algorithm numbers: 1/2 ECDSA P-256 SHA-256
// raw/DER, 3/4 RSASSA-PSS SHA-256 raw/DER).
package etri.fido.auth.crypto;

import etri.fido.auth.common.AuthException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoHelper() {
    }

    public static byte[] generateWrapKey() throws AuthException {
        byte[] key = new byte[32];
        generateRandom(key);
        return key;
    }

    public static byte[] generateUserVerificationToken() throws AuthException {
        byte[] token = new byte[32];
        generateRandom(token);
        return token;
    }

    public static void generateRandom(byte[] out) throws AuthException {
        if (out == null) {
            throw new AuthException("no buffer");
        }
        RANDOM.nextBytes(out);
    }

    public static byte[] hashWithSHA256(byte[] data) throws AuthException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException | NullPointerException e) {
            throw new AuthException(String.valueOf(e.getMessage()));
        }
    }

    public static byte[] encryptwithWrapKey(byte[] wrapKey, byte[] data) throws AuthException {
        return wrap(Cipher.ENCRYPT_MODE, wrapKey, data);
    }

    public static byte[] decryptwithWrapKey(byte[] wrapKey, byte[] data) throws AuthException {
        return wrap(Cipher.DECRYPT_MODE, wrapKey, data);
    }

    private static byte[] wrap(int mode, byte[] wrapKey, byte[] data) throws AuthException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(wrapKey, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AuthException(String.valueOf(e.getMessage()));
        }
    }

    public static PrivateKey getPrivateKeyfromBytes(byte[] pkcs8, short alg) throws AuthException {
        try {
            return KeyFactory.getInstance(isRsa(alg) ? "RSA" : "EC")
                    .generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AuthException(String.valueOf(e.getMessage()));
        }
    }

    public static byte[] sign(PrivateKey key, byte[] data, short alg) throws AuthException {
        try {
            Signature signature;
            if (isRsa(alg)) {
                signature = Signature.getInstance("RSASSA-PSS");
                signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            } else {
                signature = Signature.getInstance("SHA256withECDSA");
            }
            signature.initSign(key);
            signature.update(data);
            byte[] sig = signature.sign();
            return alg == 1 ? derToRaw(sig) : sig;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AuthException(String.valueOf(e.getMessage()));
        }
    }

    private static boolean isRsa(short alg) {
        return alg == 3 || alg == 4;
    }

    // ECDSA DER SEQUENCE { INTEGER r, INTEGER s } to r || s, 32 bytes each
    private static byte[] derToRaw(byte[] der) {
        byte[] raw = new byte[64];
        int pos = (der[1] & 0x80) != 0 ? 3 : 2;
        for (int part = 0; part < 2; part++) {
            int len = der[pos + 1];
            int start = pos + 2;
            int skip = Math.max(0, len - 32);
            System.arraycopy(der, start + skip, raw, part * 32 + 32 - (len - skip), len - skip);
            pos = start + len;
        }
        return raw;
    }
}
