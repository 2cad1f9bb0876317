/*
 * Provides the hybrid encryption used for outgoing requests: RSA with PKCS#1 padding wraps a short
 * key, and AES in CBC mode with PKCS#5 padding encrypts the payload under that key. Key pairs are
 * rebuilt from Base64URL-decoded embedded bytes, X.509 for the public half and PKCS#8 for the
 * private half. Both AES directions build their IV from a decoded string rather than from the
 * call's arguments. Every method catches its own exceptions, logs them and returns null, so
 * callers must test for null instead of expecting a throw.
 */
package com.dalleria.oms.bioserver;

import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.utility.Base64URLHelper;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shared.security.text.strings.AsmStrings;

import setting.RaonLog;

public class CryptoUtil {

    private static final String TAG = "";

    private static final String CHARSET_NAME = "UTF-8";
    private static final String DEFAULT_TEXT = "";

    private static final String RSA_TRANSFORM = "RSA/ECB/PKCS1Padding";
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_CBC_TRANSFORM = "AES/CBC/PKCS5Padding";

    private static final String DEFAULT_KEY_LABEL = "";

    private static byte[] getPublicKeyBytes() {
        return Base64URLHelper.decode("");
    }

    private static byte[] getPrivateKeyBytes() {
        return Base64URLHelper.decode("");
    }

    /**
     * With PKCS#1 v1.5 padding the input may be at most the modulus size minus 11 bytes; for a
     * 2048-bit key that is 256 - 11 = 245 bytes, so a 16-byte AES key fits easily.
     */
    public static byte[] encryptRsa(byte[] rawData) {
        try {
            // A null input is logged and mapped to null before reaching the cipher, while an empty
            // array, unlike in decryptRsa, still goes through.
            if (rawData == null) {
                RaonLog.i(TAG, GetInfoOut.decryptString(""));
                return null;
            }
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORM);
            // The key spec is decoded and a new PublicKey built on every call; nothing is cached
            // between calls.
            PublicKey publicKey = KeyFactory.getInstance(AsmStrings.decodeString("")).generatePublic(new X509EncodedKeySpec(getPublicKeyBytes()));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(rawData);
        } catch (Exception e) {
            RaonLog.i(TAG, GetInfoOut.decryptString("") + e.getMessage());
            RaonLog.i(TAG, AsmStrings.decodeString("") + e.getCause());
        }
        return null;
    }

    public static byte[] decryptRsa(byte[] cipherData) {
        try {
            // Null or empty ciphertext returns null before any private key is decoded.
            if (cipherData == null || cipherData.length <= 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORM);
            PrivateKey privateKey =  KeyFactory.getInstance(AsmStrings.decodeString("")).generatePrivate(new PKCS8EncodedKeySpec(getPrivateKeyBytes()));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(cipherData);
        } catch (Exception e) {
            RaonLog.i(TAG, GetInfoOut.decryptString("") + e.getMessage());
            RaonLog.i(TAG, AsmStrings.decodeString("") + e.getCause());
        }
        return null;
    }

    /**
     * Returns length random bytes; an unavailable SecureRandom algorithm or a negative length
     * lands in the catch block and yields null.
     */
    public static byte[] generateRandomBytes(int length) {
        byte[] salt = null;
        try {
            salt = new byte[length];
            SecureRandom random = SecureRandom.getInstance(GetInfoOut.decryptString(""));
            random.nextBytes(salt);
            return salt;
        } catch (Exception e) {
            e.printStackTrace();
            RaonLog.i(TAG, AsmStrings.decodeString("") + e.getCause());
        }
        return null;
    }

    /**
     * The key length selects the AES variant: 16 bytes gives AES-128, 24 or 32 give the larger
     * sizes, and any other length makes init throw, so the method returns null. CBC also needs the
     * IV to be exactly 16 bytes.
     */
    public static byte[] decryptAes(byte[] encodednKeyforAes, byte[] encodedText) {
        try {
            SecretKeySpec v1SecretKey = new SecretKeySpec(encodednKeyforAes, 0, encodednKeyforAes.length, AES_ALGORITHM);
            // These IV bytes must match those used in encryptAes; here the default charset
            // applies, which is UTF-8 on Android, the same as CHARSET_NAME there.
            byte[] v2Iv = GetInfoOut.decryptString("").getBytes();
            IvParameterSpec v2IvParameterSpec = new IvParameterSpec( v2Iv );

            Cipher v3Cipher = Cipher.getInstance(AES_CBC_TRANSFORM);
            v3Cipher.init(Cipher.DECRYPT_MODE, v1SecretKey, v2IvParameterSpec);

            // doFinal strips the PKCS#5 padding, so a wrong key or IV usually shows up as a
            // padding exception and thus as a null result.
            return v3Cipher.doFinal(encodedText);
        } catch (Exception e) {
            e.printStackTrace();
            RaonLog.e(TAG, AsmStrings.decodeString("") + e.getMessage());
            return null;
        }
    }


    /**
     * Output is the input rounded up to the next 16-byte block, with padding always added: 20
     * bytes of plaintext give 32, and 32 bytes give 48.
     */
    public static byte[] encryptAes(byte[] encodednKeyforAes, byte[] encodedText) {
        try {
            SecretKeySpec v1SecretKey = new SecretKeySpec(encodednKeyforAes, 0, encodednKeyforAes.length, AES_ALGORITHM);
            byte[] v2Iv = AsmStrings.decodeString("").getBytes(CHARSET_NAME);
            IvParameterSpec v2IvParameterSpec = new IvParameterSpec( v2Iv );

            Cipher v3Cipher = Cipher.getInstance(AES_CBC_TRANSFORM);
            v3Cipher.init(Cipher.ENCRYPT_MODE, v1SecretKey, v2IvParameterSpec);

            return v3Cipher.doFinal(encodedText);
        } catch (Exception e) {
            e.printStackTrace();
            RaonLog.e(TAG, GetInfoOut.decryptString("") + e.getMessage());
            return null;
        }
    }

}
