package com.dalleria.oms.auth.utility.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC without padding: the callers pad the data to whole 16-byte blocks themselves.
 */
public class AesCipher {

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    public byte[] encryptBlocks(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return encrypt(data, key, iv);
    }

    public byte[] decryptBlocks(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return decrypt(data, key, iv);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException(String.valueOf(e.getMessage()));
        }
    }
}
