package com.quarira.transkey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The keypad's cipher. Each typed key is one 16-byte block (keypad type + 1, key index + 1, 14 random bytes),
 * encrypted with SEED under the 16-byte secure key; blocks of two zero bytes pad the text to its maximum length.
 * The cipher data is the blocks in hex; the cipher data Ex puts their keyed digest (CipherUtils.digest of the
 * lower-case hex) in front of them. SEED is the one algorithm that the callers name.
 */
public class TransKeyCipher {
    private static final int DIGEST_HEX_LENGTH = 64;
    private byte[] secureKey;

    public TransKeyCipher(String algorithm) {
    }

    public void generateSecureKey() {
        secureKey = new byte[16];
        new SecureRandom().nextBytes(secureKey);
    }

    public byte[] getSecureKey() {
        return secureKey;
    }

    public void setSecureKey(byte[] secureKey) {
        this.secureKey = secureKey;
    }

    public byte[] encryptData(byte[] data, int length) {
        return process(true, data, length);
    }

    public byte[] decryptData(byte[] data, int length) {
        return process(false, data, length);
    }

    private byte[] process(boolean encrypt, byte[] data, int length) {
        SEEDEngine engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(secureKey));
        byte[] out = new byte[length];
        for (int i = 0; i + 16 <= length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    /** Decrypts the typed characters of the cipher data into plain (as many as it holds); false if it isn't such. */
    public boolean getDecryptCipherData(String cipherData, byte[] plain) {
        return decrypt(cipherData, plain) >= 0;
    }

    /** As getDecryptCipherData, for the cipher data Ex: false also when its digest doesn't match. */
    public boolean getDecryptCipherDataEx(String cipherDataEx, byte[] plain) {
        String cipherData = verified(cipherDataEx);
        return cipherData != null && decrypt(cipherData, plain) >= 0;
    }

    /**
     * The text of the cipher data Ex, encrypted for a server that holds the keypad's PBKDF2 key: SEED-CBC with a
     * zero IV and PKCS#5 padding under the secure key, which the keypad derives from that key
     * (TransKeyWebCtrl.generateKey: PBKDF2 over it, no salt, 1024 rounds, 16 bytes). Hex; null if the data
     * doesn't decrypt.
     */
    public String getPBKDF2DataEncryptCipherDataEx(String cipherDataEx) {
        String cipherData = verified(cipherDataEx);
        if (cipherData == null) {
            return null;
        }
        byte[] plain = new byte[cipherData.length() / 32];
        int length = decrypt(cipherData, plain);
        if (length < 0) {
            return null;
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(secureKey), new byte[16]));
        byte[] out = new byte[cipher.getOutputSize(length)];
        try {
            int written = cipher.processBytes(plain, 0, length, out, 0);
            written += cipher.doFinal(out, written);
            return asHexString(Arrays.copyOf(out, written));
        } catch (InvalidCipherTextException e) {
            return null;
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /** The cipher data of a cipher data Ex whose digest matches, else null. */
    private String verified(String cipherDataEx) {
        if (cipherDataEx == null || cipherDataEx.length() <= DIGEST_HEX_LENGTH) {
            return null;
        }
        String cipherData = cipherDataEx.substring(DIGEST_HEX_LENGTH);
        String digest = asHexString(CipherUtils.digest(cipherData.toLowerCase(), secureKey, 16));
        return digest.equalsIgnoreCase(cipherDataEx.substring(0, DIGEST_HEX_LENGTH)) ? cipherData : null;
    }

    /** Decrypts the characters up to the first padding block into plain; their count, or -1. */
    private int decrypt(String cipherData, byte[] plain) {
        if (cipherData == null || cipherData.length() % 32 != 0 || !cipherData.matches("[0-9a-fA-F]*")) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < cipherData.length() && count < plain.length; i += 32) {
            byte[] block = new byte[16];
            for (int j = 0; j < 16; j++) {
                block[j] = (byte) Integer.parseInt(cipherData.substring(i + 2 * j, i + 2 * j + 2), 16);
            }
            block = decryptData(block, 16);
            if (block[0] == 0 && block[1] == 0) {
                break;
            }
            int[] table = TransKeyActivity.keyTable(block[0] - 1);
            if (table == null || block[1] < 1 || block[1] > table.length) {
                return -1;
            }
            plain[count++] = (byte) DEC_WORD(table[block[1] - 1]);
        }
        return count;
    }

    /** Stand-in of the decoder of the key tables' hidden words: the tables here hold plain characters. */
    public static int DEC_WORD(int word) {
        return word;
    }

    public static String asHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
