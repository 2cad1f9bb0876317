package com.dalleria.oms.auth.utility.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 with the key given at construction (20-byte blocks, as PasswordCipher.pbkdf2 reads them).
 */
public class MacEngine {
    private final Mac mac;

    public MacEngine(byte[] key) {
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data) {
        mac.update(data);
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }
}
