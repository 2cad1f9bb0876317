/*
 * Computes HMACs by passing a fixed algorithm selector to CryptoFacade.hmac. It also holds a
 * pairwise XOR helper like HexCodec's and two methods that return their argument unchanged.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class HmacProvider
{
    public HmacProvider() {
    }
    
    public byte[] hmacSha(final byte[] skey, final byte[] text) throws RSKSWException {
        return CryptoFacade.hmac(skey, text, 258);
    }
    
    /**
     * Same backward pairing as HexCodec.decodeString, but the last character is XORed with '-' and
     * the one before it with 'R'.
     */
    public static String decodeString(final String encoded) {
        final int length = encoded.length();
        final char[] decoded = new char[length];
        for (int i = length - 1; i >= 0; --i) {
            char c = encoded.charAt(i);
            c ^= '-';
            decoded[i] = c;
            --i;
            if (i < 0) {
                break;
            }
            c = encoded.charAt(i);
            c ^= 'R';
            decoded[i] = c;
        }
        return new String(decoded);
    }

    public static String decode(String s) {
        return s;
    }

    public static String getString(String s) {
        return s;
    }
}
