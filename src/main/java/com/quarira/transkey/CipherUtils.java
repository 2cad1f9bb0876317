package com.quarira.transkey;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The keyed digest that the keypad puts in front of its cipher data (the cipher data Ex). */
public class CipherUtils {
    /** HMAC-SHA256 of the text under the first keyLength bytes of the key (32 bytes). */
    public static byte[] digest(String text, byte[] key, int keyLength) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, 0, Math.min(keyLength, key.length), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
