package com.lantaria.idcardcapture;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the key text's bytes (zero-padded or cut to 32) as key and a random IV for each
 * message, which leads its cipher text. Encode answers Base64 text bytes, so a result also travels as a
 * String; Decode takes them back.
 */
public class AES256Utill {

    private static final int IV_LENGTH = 16;

    public static byte[] AES_Encode(byte[] plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
        return Base64.encode(message, Base64.NO_WRAP);
    }

    public static byte[] AES_Decode(byte[] encoded, String key) throws GeneralSecurityException {
        byte[] message = Base64.decode(encoded, Base64.NO_WRAP);
        return cipher(Cipher.DECRYPT_MODE, key, message).doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv, 0, IV_LENGTH));
        return cipher;
    }
}
