package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The keypad's cipher data: what the callers decrypt again, and what they refuse. */
public class TransKeyCipherTest {
    private static final byte[] KEY = "MobileTransKey10".getBytes(StandardCharsets.US_ASCII);

    private static TransKeyCipher cipher(byte[] key) {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(key);
        return cipher;
    }

    @Test
    public void cipherDataExDecryptsToTheTypedTextUpToItsPadding() {
        String ex = TypedText.ex(KEY, TypedText.cipherData(KEY, 5, "aZ9 ?k", 10));
        byte[] plain = new byte[6];
        assertTrue(cipher(KEY).getDecryptCipherDataEx(ex, plain));
        assertArrayEquals("aZ9 ?k".getBytes(StandardCharsets.US_ASCII), plain);
        assertTrue(cipher(KEY).getPBKDF2DataEncryptCipherDataEx(ex).matches("([0-9A-F]{32})+"));
    }

    @Test
    public void tamperedOrForeignDataIsRefused() {
        String ex = TypedText.ex(KEY, TypedText.cipherData(KEY, 4, "1234", 0));
        String changed = ex.substring(0, 70) + (ex.charAt(70) == '0' ? '1' : '0') + ex.substring(71);
        assertFalse(cipher(KEY).getDecryptCipherDataEx(changed, new byte[4]));
        assertNull(cipher(KEY).getPBKDF2DataEncryptCipherDataEx(changed));
        assertFalse(cipher("OtherSecureKey16".getBytes()).getDecryptCipherDataEx(ex, new byte[4]));
        assertNull(cipher(KEY).getPBKDF2DataEncryptCipherDataEx(null));
        // without the digest, a block that decrypts to no key of any keypad, or text that isn't hex
        assertFalse(cipher("OtherSecureKey16".getBytes()).getDecryptCipherData(ex.substring(64), new byte[4]));
        assertFalse(cipher(KEY).getDecryptCipherData("zz" + ex.substring(66), new byte[4]));
    }
}
