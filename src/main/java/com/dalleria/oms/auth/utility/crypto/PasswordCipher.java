/*
 * Encrypts and decrypts with a value derived from two byte arrays: the plaintext is padded to a
 * 16-byte multiple, and the data, this.key and the derived bytes go to AesCipher. deriveKey hashes
 * repeatedly with Sha1Digest and also replaces this.key according to mode, while pbkdf2 runs a
 * MacEngine block loop and leaves this.key alone. encryptPadded and decryptPadded use deriveKey,
 * so they need mode 4 or 15; encryptInternal and decryptChecked use pbkdf2, so they rely on a key
 * set by the constructor or an earlier deriveKey call. Decryption returns null instead of throwing
 * when the leading byte or padding fails.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.common.ErrorText;

import java.util.Arrays;

public class PasswordCipher
{
    /**
     * Read by every encrypt and decrypt path; deriveKey reassigns it, and encryptPadded zeroes its
     * contents after use.
     */
    public byte[] key;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_15 = 15;
    public static final int MODE_12 = 12;
    public static final int MODE_13 = 13;
    public int mode;

    public PasswordCipher() {
        // No key is set here; in this mode deriveKey supplies one.
        this.mode = MODE_15;
    }

    public PasswordCipher(final byte[] keyBytes) {
        this.mode = MODE_4;
        // Copies exactly the first 16 bytes; a shorter keyBytes makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(keyBytes, 0, this.key = new byte[16], 0, this.key.length);
    }

    public byte[] encrypt(final byte[] array, final byte[] array2, final byte[] array3) throws CryptoException {
        return this.encryptPadded(array, array2, array3, 1024);
    }

    public byte[] encryptPadded(final byte[] array, final byte[] array2, final byte[] array3, final int n) throws CryptoException {
        // Has to run before the next line: deriveKey replaces this.key, and the local must pick up
        // the new array.
        final byte[] deriveKey = this.deriveKey(array2, array3, n, 16);
        final byte[] key = this.key;
        // Pads with p bytes of value p, 1 <= p <= 16: a 5-byte input becomes 16 bytes ending in
        // eleven 0x0B, and a 16-byte input gains a full block of 0x10, so padding is always
        // present.
        final byte[] array4 = new byte[array.length + (16 - array.length % 16)];
        System.arraycopy(array, 0, array4, 0, array.length);
        for (int i = 0; i < array4.length - array.length; ++i) {
            array4[array.length + i] = (byte) (array4.length - array.length);
        }
        final byte[] encrypt = new AesCipher().encrypt(array4, key, deriveKey);
        CryptoLog.dump(FailAuthContext.decodeString(""), key);
        CryptoLog.dump(ErrorText.decodeString(""), array3);
        CryptoLog.log(FailAuthContext.decodeString("") + n);
        Arrays.fill(deriveKey, (byte) 0);
        // key is the same array as this.key, so the field is wiped too; a later encryptPadded
        // still works because deriveKey assigns a fresh array first. The caller's array3 is also
        // zeroed.
        Arrays.fill(key, (byte) 0);
        Arrays.fill(array3, (byte) 0);
        CryptoLog.dump(ErrorText.decodeString(""), deriveKey);
        CryptoLog.dump(FailAuthContext.decodeString(""), key);
        CryptoLog.dump(ErrorText.decodeString(""), array3);
        CryptoLog.log(FailAuthContext.decodeString("") + 0);
        return encrypt;
    }


    public byte[] encryptDefault(final byte[] array, final byte[] array2, final byte[] array3) throws CryptoException {
        // Fixes 1024 iterations, like encrypt, but derives through pbkdf2 instead of deriveKey.
        final byte[] encrypted = this.encryptInternal(array, array2, array3, 1024);
        return encrypted;
    }

    public byte[] encryptInternal(final byte[] array, final byte[] array2, final byte[] array3, final int n) throws CryptoException {
        // pbkdf2 leaves this.key unchanged, so the key read next is whatever was set before this
        // call; nothing is zeroed afterwards.
        final byte[] deriveKey = this.pbkdf2(array2, array3, n, 16);
        final byte[] key = this.key;
        final byte[] array4 = new byte[array.length + (16 - array.length % 16)];
        System.arraycopy(array, 0, array4, 0, array.length);
        for (int i = 0; i < array4.length - array.length; ++i) {
            array4[array.length + i] = (byte) (array4.length - array.length);
        }
        return new AesCipher().encrypt(array4, key, deriveKey);
    }

    public byte[] decryptPadded(final byte[] array, final byte[] array2, final byte[] array3, final int n) throws CryptoException {
        final byte[] deriveKey = this.deriveKey(array2, array3, n, 16);
        final byte[] key = this.key;
        final byte[] decrypt = new AesCipher().decrypt(array, key, deriveKey);
        // the last byte gives the padding length; the plaintext must start with '0'
        final int padLength = decrypt[decrypt.length -1] & 255;
        if(decrypt[0] != '0')
            return null;

        for(int i=0;i<padLength;i++)
        {
            if(decrypt[decrypt.length -1 -i] != (byte) padLength)
                return null;
        }
        // Drops padLength bytes: a 32-byte result ending in eleven 0x0B returns 21 bytes, leading
        // '0' included.
        final byte[] bytes = new byte[decrypt.length -padLength];
        System.arraycopy(decrypt, 0, bytes, 0, decrypt.length -padLength);
        return bytes;
    }

    public byte[] decryptChecked(final byte[] array, final byte[] array2, final byte[] array3, final int n) throws CryptoException {
        CryptoLog.dump(FailAuthContext.decodeString(""), array);
        CryptoLog.dump(FailAuthContext.decodeString(""), array3);
        CryptoLog.log(ErrorText.decodeString("") + n);
        // Same checks as decryptPadded, but over pbkdf2 output and with a log entry on each
        // rejection.
        final byte[] deriveKey = this.pbkdf2(array2, array3, n, 16);
        final byte[] key = this.key;
        final byte[] decrypt = new AesCipher().decrypt(array, key, deriveKey);
        // the last byte gives the padding length; the plaintext must start with '0'
        final int padLength = decrypt[decrypt.length -1] & 255;
        if(decrypt[0] != '0') {
            CryptoLog.log(FailAuthContext.decodeString(""),
                    ErrorText.decodeString(""));
            return null;
        }


        for(int i=0;i<padLength;i++)
        {
            if(decrypt[decrypt.length -1 -i] != (byte) padLength)
            {
                CryptoLog.log(FailAuthContext.decodeString(""),
                        ErrorText.decodeString(""));
                return null;
            }

        }
        final byte[] bytes = new byte[decrypt.length -padLength];
        System.arraycopy(decrypt, 0, bytes, 0, decrypt.length -padLength);

        return bytes;
    }


    public byte[] deriveKey(final byte[] array, final byte[] array2, final int n, final int n2) throws CryptoException {
        CryptoLog.log(ErrorText.decodeString(""));
        CryptoLog.dump(ErrorText.decodeString(""), array2);
        CryptoLog.log(FailAuthContext.decodeString("") + n);

        // Both accepted modes cap n2 at 20, since the returned bytes and the MODE_15 seed are cut
        // from the first 20 bytes of the digest; other modes fail the next check.
        if ((n2 > 20 && this.mode == MODE_4) || (n2 > 20 && this.mode == MODE_15)) {
            throw new CryptoException(ErrorText.decodeString(""));
        }
        if (this.mode != MODE_4 && this.mode != MODE_15) {
            throw new CryptoException(FailAuthContext.decodeString(""));
        }
        // The first hash input is array followed by array2.
        final byte[] array5 = new byte[array.length + array2.length];
        System.arraycopy(array, 0, array5, 0, array.length);
        System.arraycopy(array2, 0, array5, array.length, array2.length);

        final Sha1Digest sha1Digest = new Sha1Digest();
        byte[] digest = sha1Digest.digest(array5);
        // n counts hash applications in total: n = 1024 hashes once above and 1023 more times
        // here; n <= 1 hashes once.
        for (int i = 1; i < n; ++i) {
            digest = sha1Digest.digest(digest);
        }

        final byte[] array4 = new byte[n2];
        // Returns the first n2 bytes of the final digest, bytes 0..15 when n2 is 16.
        System.arraycopy(digest, 0, array4, 0, n2);

        switch (this.mode) {
            case MODE_4:
                this.key = new byte[16];
                // Replaces the key with the first 16 bytes of a fixed decoded string, independent
                // of the inputs, so a key given to the constructor is overwritten once this runs.
                System.arraycopy(ErrorText.decodeString("").getBytes(), 0, this.key, 0, 16);
                break;
            case MODE_15: {
                // the key is the hash of digest bytes 16..19
                final byte[] seed = new byte[4];
                System.arraycopy(digest, 16, seed, 0, 4);
                // With n2 = 16 the seed bytes 16..19 lie outside the returned value, so key and
                // derived bytes come from disjoint parts of the digest.
                final byte[] array7 = sha1Digest.digest(seed);
                this.key = new byte[16];
                System.arraycopy(array7, 0, this.key, 0, 16);
            } break;
            default:
                throw new CryptoException(FailAuthContext.decodeString(""));
        }


        CryptoLog.log(ErrorText.decodeString(""));

        return array4;
    }

    public byte[] pbkdf2(final byte[] array, final byte[] array2, final int n, final int n2) throws CryptoException {
        final byte[] array3 = new byte[n2];
        final byte[] array4 = new byte[4];
        // Block counter, starting at 1 and written big-endian into array4 before each block.
        int n3 = 1;
        int i = 0;
        while (i < n2) {
            array4[0] = (byte) (n3 >>> 24);
            array4[1] = (byte) (n3 >>> 16);
            array4[2] = (byte) (n3 >>> 8);
            array4[3] = (byte) n3++;
            // array is the MAC key; the first round covers array2 followed by the 4-byte counter.
            final MacEngine macEngine = new MacEngine(array);
            macEngine.update(array2);
            macEngine.update(array4);
            final byte[] block = macEngine.doFinal();
            final byte[] array5 = new byte[20];
            System.arraycopy(block, 0, array5, 0, 20);
            // Each further round MACs the previous round's output and XORs it into the block
            // result; n < 2 keeps only the first round.
            for (int j = 2; j <= n; ++j) {
                final MacEngine macEngine2 = new MacEngine(array);
                macEngine2.update(block);
                final byte[] doFinal = macEngine2.doFinal();
                System.arraycopy(doFinal, 0, block, 0, 20);
                for (int k = 0; k < 20; ++k) {
                    final int n4 = k;
                    array5[n4] ^= block[k];
                }
            }
            // The last block is truncated: n2 = 50 takes 20, 20, then 10 bytes; the callers here
            // pass 16, so one block is computed and 16 of its bytes kept.
            if (i + 20 > n2) {
                System.arraycopy(array5, 0, array3, i, n2 - i);
                i = n2;
            }
            else {
                System.arraycopy(array5, 0, array3, i, 20);
                i += 20;
            }
        }
        return array3;
    }

    public void setMode(final int n) {
        // Any value is stored; deriveKey throws at use unless it is MODE_4 or MODE_15.
        this.mode = n;
    }

    public int getMode() {
        return this.mode;
    }
}
