package org.apache.cordova.coocon;

import static org.junit.Assert.assertEquals;

import com.quarira.transkey.TypedText;

import java.nio.charset.StandardCharsets;

import kr.co.coocon.sasapi.crypt.AbstractCrypto;

import org.junit.Test;

/** The scraping engine's decryptor reads a registration number whose back part the keypad encrypted. */
public class TransKeyForServerDecryptoTest {
    @Test
    public void backPartIsDecryptedWithTheKeypadsSecureKey() {
        byte[] secureKey = "MobileTransKey10".getBytes(StandardCharsets.US_ASCII);
        String ex = TypedText.ex(secureKey, TypedText.cipherData(secureKey, 4, "1234567", 0));
        byte[] src = ("900101" + new String(AbstractCrypto.hexToByteArray(ex), StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] rrn = new TransKeyForServerDecrypto(secureKey, new byte[16]).innerDecrypt(src);
        assertEquals("9001011234567", new String(rrn, StandardCharsets.US_ASCII));
    }
}
