/*
 * Reads a BER-encoded SEQUENCE of INTEGERs into int arrays, one public array-and-length pair per
 * integer. parseStructure checks that the SEQUENCE spans the whole input, steps past the first
 * INTEGER, then calls parseIntegers eight times in a fixed order. Each call leaves its word count
 * in wordCount and its step in offsetStep; parseStructure copies these out and computes the next
 * offset before the next call overwrites them, so the calls cannot be reordered. Byte-to-int
 * conversion is left to RsaCipher.bytesToIntsOffset.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.Transaction;

public class IntegerParser
{
    public int[] modulusValues;
    public int modulusLength;
    public int[] publicExponentValues;
    public int publicExponentLength;
    public int[] privateExponentValues;
    public int privateExponentLength;
    public int[] primePValues;
    public int primePLength;
    public int[] primeQValues;
    public int primeQLength;
    public int[] exponentPValues;
    public int exponentPLength;
    public int[] exponentQValues;
    public int exponentQLength;
    public int[] coefficientValues;
    public int coefficientLength;
    /**
     * Scratch results of the latest parseIntegers call, valid only until the next call.
     */
    int wordCount;
    int offsetStep;
    public static final int MAX_LIMBS = 64;

    public IntegerParser() {
        // Empty buffers of MAX_LIMBS + 1 ints for the first and third fields and half that plus
        // one for the rest; parseStructure replaces every one with the arrays it parses.
        this.modulusValues = new int[65];
        this.publicExponentValues = new int[33];
        this.privateExponentValues = new int[65];
        this.primePValues = new int[33];
        this.primeQValues = new int[33];
        this.exponentPValues = new int[33];
        this.exponentQValues = new int[33];
        this.coefficientValues = new int[33];
    }

    public IntegerParser(final byte[] array) throws CryptoException {
        this.parseStructure(array);
    }

    public void parseStructure(final byte[] array) throws CryptoException {
        final BerCodec berCodec = new BerCodec();
        if (array == null) {
            throw new CryptoException(Transaction.decodeString(""));
        }
        final TlvInfo decodeSequence = berCodec.decodeSequence(array, 0);
        // Rejects input that has bytes after the SEQUENCE or whose declared length runs past the
        // end.
        if (0 + decodeSequence.headerLength + decodeSequence.valueLength != array.length) {
            throw new CryptoException(AuthenticateIn.decodeString(""));
        }
        // Offset of the second INTEGER: the SEQUENCE header plus the headerLength BerCodec reports
        // for the first INTEGER, whose value is not stored.
        final int n2 = 0 + decodeSequence.headerLength + berCodec.decodeInteger(array, 0 + decodeSequence.headerLength).headerLength;
        this.modulusValues = this.parseIntegers(array, n2);
        this.modulusLength = this.wordCount;
        final int offsetStep = n2 + this.offsetStep;
        this.publicExponentValues = this.parseIntegers(array, offsetStep);
        this.publicExponentLength = this.wordCount;
        final int offsetStep2 = offsetStep + this.offsetStep;
        this.privateExponentValues = this.parseIntegers(array, offsetStep2);
        this.privateExponentLength = this.wordCount;
        final int offsetStep3 = offsetStep2 + this.offsetStep;
        this.primePValues = this.parseIntegers(array, offsetStep3);
        this.primePLength = this.wordCount;
        final int offsetStep4 = offsetStep3 + this.offsetStep;
        this.primeQValues = this.parseIntegers(array, offsetStep4);
        this.primeQLength = this.wordCount;
        final int offsetStep5 = offsetStep4 + this.offsetStep;
        this.exponentPValues = this.parseIntegers(array, offsetStep5);
        this.exponentPLength = this.wordCount;
        final int offsetStep6 = offsetStep5 + this.offsetStep;
        this.exponentQValues = this.parseIntegers(array, offsetStep6);
        this.exponentQLength = this.wordCount;
        this.coefficientValues = this.parseIntegers(array, offsetStep6 + this.offsetStep);
        this.coefficientLength = this.wordCount;
    }

    public int[] parseIntegers(final byte[] array, final int n) throws CryptoException {
        final TlvInfo decodeInteger = new BerCodec().decodeInteger(array, n);
        final int n2 = n + decodeInteger.headerLength;
        // skip leading zero bytes
        int start = 0;
        // Leading zero bytes do not count toward the size; BER puts one before a positive integer
        // whose top bit is set.
        while (decodeInteger.value[start] == 0) {
            ++start;
        }
        // Rounds the remaining bytes up to 32-bit words: 129 bytes with one leading zero leave
        // 128, i.e. 32 words; 130 remaining bytes would give 33.
        this.wordCount = (decodeInteger.valueLength - start + 3) / 4;
        // More than MAX_LIMBS (64) words, i.e. over 256 significant bytes, is rejected.
        if (this.wordCount > 64) {
            throw new CryptoException(new StringBuilder().insert(0, Transaction.decodeString("")).append(this.wordCount).toString());
        }
        // Equals headerLength; parseStructure adds it to this call's offset to reach the next
        // INTEGER.
        this.offsetStep = n2 - n;
        return RsaCipher.bytesToIntsOffset(decodeInteger.value, start);
    }
}
