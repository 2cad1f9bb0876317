package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.Transaction;

public class IntegerParser
{
    public int[] firstValues;
    public int firstLength;
    public int[] secondValues;
    public int secondLength;
    public int[] thirdValues;
    public int thirdLength;
    public int[] fourthValues;
    public int fourthLength;
    public int[] fifthValues;
    public int fifthLength;
    public int[] sixthValues;
    public int sixthLength;
    public int[] seventhValues;
    public int seventhLength;
    public int[] eighthValues;
    public int eighthLength;
    int wordCount;
    int offsetStep;
    public static final int MAX_LIMBS = 64;

    public IntegerParser() {
        this.firstValues = new int[65];
        this.secondValues = new int[33];
        this.thirdValues = new int[65];
        this.fourthValues = new int[33];
        this.fifthValues = new int[33];
        this.sixthValues = new int[33];
        this.seventhValues = new int[33];
        this.eighthValues = new int[33];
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
        if (0 + decodeSequence.headerLength + decodeSequence.valueLength != array.length) {
            throw new CryptoException(AuthenticateIn.decodeString(""));
        }
        final int n2 = 0 + decodeSequence.headerLength + berCodec.decodeInteger(array, 0 + decodeSequence.headerLength).headerLength;
        this.firstValues = this.parseIntegers(array, n2);
        this.firstLength = this.wordCount;
        final int offsetStep = n2 + this.offsetStep;
        this.secondValues = this.parseIntegers(array, offsetStep);
        this.secondLength = this.wordCount;
        final int offsetStep2 = offsetStep + this.offsetStep;
        this.thirdValues = this.parseIntegers(array, offsetStep2);
        this.thirdLength = this.wordCount;
        final int offsetStep3 = offsetStep2 + this.offsetStep;
        this.fourthValues = this.parseIntegers(array, offsetStep3);
        this.fourthLength = this.wordCount;
        final int offsetStep4 = offsetStep3 + this.offsetStep;
        this.fifthValues = this.parseIntegers(array, offsetStep4);
        this.fifthLength = this.wordCount;
        final int offsetStep5 = offsetStep4 + this.offsetStep;
        this.sixthValues = this.parseIntegers(array, offsetStep5);
        this.sixthLength = this.wordCount;
        final int offsetStep6 = offsetStep5 + this.offsetStep;
        this.seventhValues = this.parseIntegers(array, offsetStep6);
        this.seventhLength = this.wordCount;
        this.eighthValues = this.parseIntegers(array, offsetStep6 + this.offsetStep);
        this.eighthLength = this.wordCount;
    }

    public int[] parseIntegers(final byte[] array, final int n) throws CryptoException {
        final TlvInfo decodeInteger = new BerCodec().decodeInteger(array, n);
        final int n2 = n + decodeInteger.headerLength;
        // skip leading zero bytes
        int start = 0;
        while (decodeInteger.value[start] == 0) {
            ++start;
        }
        this.wordCount = (decodeInteger.valueLength - start + 3) / 4;
        if (this.wordCount > 64) {
            throw new CryptoException(new StringBuilder().insert(0, Transaction.decodeString("")).append(this.wordCount).toString());
        }
        this.offsetStep = n2 - n;
        return RsaCipher.bytesToIntsOffset(decodeInteger.value, start);
    }
}
