package com.dalleria.oms.auth.utility.crypto;

import java.math.BigInteger;

/**
 * Multi-precision arithmetic on RsaCipher's numbers: int arrays of 32-bit words, least significant
 * word first, of which the first len words count. add and subtract leave their result in sumBuffer and
 * differenceBuffer and answer its length in words.
 */
public class BigNumberMath {
    public int[] sumBuffer = new int[0];
    public int[] differenceBuffer = new int[0];

    public static int byteLength(int[] words, int len) {
        return (toBig(words, len).bitLength() + 7) / 8;
    }

    public int[] modPow(int[] base, int baseLen, int[] exp, int expLen, int[] mod, int modLen) {
        return toWords(toBig(base, baseLen).modPow(toBig(exp, expLen), toBig(mod, modLen)));
    }

    public int[] modPowDirect(int[] base, int[] exp, int[] mod) {
        return modPow(base, base.length, exp, exp.length, mod, mod.length);
    }

    public int[] reduce(int[] a, int aLen, int[] mod, int modLen) {
        return toWords(toBig(a, aLen).mod(toBig(mod, modLen)));
    }

    public int[] multiply(int[] a, int aLen, int[] b, int bLen) {
        return toWords(toBig(a, aLen).multiply(toBig(b, bLen)));
    }

    public int add(int[] a, int aLen, int[] b, int bLen) {
        sumBuffer = toWords(toBig(a, aLen).add(toBig(b, bLen)));
        return sumBuffer.length;
    }

    // a - b, for a >= b
    public int subtract(int[] a, int aLen, int[] b, int bLen) {
        differenceBuffer = toWords(toBig(a, aLen).subtract(toBig(b, bLen)));
        return differenceBuffer.length;
    }

    public int compare(int[] a, int aLen, int[] b, int bLen) {
        return toBig(a, aLen).compareTo(toBig(b, bLen));
    }

    static BigInteger toBig(int[] words, int len) {
        BigInteger v = BigInteger.ZERO;
        for (int i = Math.min(len, words.length) - 1; i >= 0; i--) {
            v = v.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
        }
        return v;
    }

    static int[] toWords(BigInteger v) {
        int[] words = new int[Math.max(1, (v.bitLength() + 31) / 32)];
        for (int i = 0; i < words.length; i++) {
            words[i] = v.shiftRight(32 * i).intValue();
        }
        return words;
    }
}
