/*
 * Reads a BER-encoded SEQUENCE holding two INTEGERs into int arrays. parse checks that the
 * sequence spans the whole input, then calls parseWords twice. Each parseWords call leaves its
 * word count and header size in the wordCount and byteOffset fields, and parse reads them before
 * the next call. xorDecode and decode are standalone string helpers.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.auth.utility.AuthenticatorChecker;

public class BigNumber {
    public static final int MAX_WORDS = 64;
    public int modulusLength;
    public int exponentLength;
    public int[] modulus;
    public int[] exponent;
    /**
     * Scratch results of the most recent parseWords call, read by parse right after each call; the
     * next call overwrites them.
     */
    int wordCount;
    int byteOffset;

    public BigNumber() {
        // The arrays are sized 65 and 33 words; parse replaces both with whatever
        // RsaCipher.bytesToIntsOffset returns.
        this.modulus = new int[65];
        this.exponent = new int[33];
    }

    public BigNumber(byte[] encoded) throws CryptoException {
        this.parse(encoded);
    }

    public void parse(byte[] encoded) throws CryptoException {
        BerCodec codec = new BerCodec();
        if (encoded == null) {
            throw new CryptoException(AuthenticatorChecker.decodeString(""));
        } else {
            TlvInfo sequence = codec.decodeSequence(encoded, 0);
            int contentOffset = sequence.headerLength;
            // The sequence header plus its declared value length must equal the array length
            // exactly, so input with trailing or missing bytes is rejected.
            if (sequence.valueLength + contentOffset != encoded.length) {
                throw new CryptoException(Transaction.decodeTransactionText(""));
            } else {
                this.modulus = this.parseWords(encoded, contentOffset);
                // wordCount is copied here because the second parseWords call overwrites it.
                this.exponentLength = this.wordCount;
                // parse looks for the second integer byteOffset bytes past the content start.
                this.exponent = this.parseWords(encoded, contentOffset + this.byteOffset);
                this.modulusLength = this.wordCount;
            }
        }
    }

    public int[] parseWords(byte[] encoded, int offset) throws CryptoException {
        BerCodec codec = new BerCodec();
        TlvInfo integer = codec.decodeInteger(encoded, offset);
        int end = integer.headerLength + offset;
        int skip = 0;
        // skip leading zero bytes of the integer value
        while (integer.value[skip] == 0) {
            ++skip;
        }

        // The significant bytes are rounded up to whole 4-byte words: a 129-byte value with one
        // leading zero gives (128 + 3) / 4 = 32 words, and a 65-byte value gives 17.
        this.wordCount = (integer.valueLength - skip + 3) / 4;
        if (this.wordCount > 64) {
            throw new CryptoException(AuthenticatorChecker.decodeString("") + this.wordCount);
        } else {
            // end - offset equals integer.headerLength, so this records only the size of the
            // integer's header.
            this.byteOffset = end - offset;
            return RsaCipher.bytesToIntsOffset(integer.value, skip);
        }
    }

    /**
     * The string is walked from its last character back to its first, XORing characters
     * alternately with 16 and 61. The last character always gets 16, so which constant a position
     * gets depends on whether the length is odd or even.
     */
    public static String xorDecode(String encoded) {
        int len = encoded.length();
        char[] result = new char[len];
        int i = len - 1;
        while (i >= 0) {
            char c1 = encoded.charAt(i);
            int tmp = i - 1;
            result[i] = (char)(c1 ^ 16);
            if (tmp >= 0) {
                char c2 = encoded.charAt(tmp);
                i = tmp - 1;
                result[tmp] = (char)(c2 ^ 61);
            } else {
                return new String(result);
            }
        }
        return new String(result);
    }

    public static String decode(String s) {
        // Returns its argument unchanged.
        return s;
    }
}
