package com.lantaria.idcardcapture;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the key text's bytes (zero-padded or cut to 32) as key and its first 16 as IV.
 * Encode answers Base64 text bytes, so a result also travels as a String; Decode takes them back.
 */
public class AES256Utill {

    public static byte[] AES_Encode(byte[] plain, String key) throws GeneralSecurityException {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain), Base64.NO_WRAP);
    }

    public static byte[] AES_Decode(byte[] encoded, String key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher;
    }
}
