/*
 * Converts byte arrays to hexadecimal text and back, and also provides a character-masking helper.
 * encode walks the input in 16-byte rows and joins them with nothing in between, giving two
 * characters per byte, while decode turns pairs of ASCII hex digit bytes back into bytes.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWUtils;

public final class HexCodec
{
    /**
     * A toUpper of 0 gives lowercase digits and any other value uppercase; null or empty input
     * returns null rather than an empty string.
     */
    public static String encode(final byte[] bytearray, final int toUpper, final int align) {
        if (bytearray != null && bytearray.length > 0) {
            final int length = bytearray.length;
            final int row_count = length / 16;
            final StringBuffer sb = new StringBuffer(256);
            // Runs row_count + 1 times; for 32 bytes the rows are 0, 1 and 2, and row 2 gets
            // min(16, 0) = 0 bytes and adds nothing.
            for (int row = 0; row <= row_count; ++row) {
                final StringBuffer rowbuff = new StringBuffer(83);
                final int row_offset = row * 16;
                final int row_bytes = Math.min(16, length - row_offset);
                for (int i = 0; i < row_bytes; ++i) {
                    final int offset = row_offset + i;
                    // The shift sign-extends a negative byte, and the mask keeps only the high
                    // nibble: byte 0xA7 (-89) shifts to -6, and -6 & 0xF is 0xA.
                    final char hiChar = RSKSWUtils.forDigit(bytearray[offset] >> 4 & 0xF, 16);
                    final char loChar = RSKSWUtils.forDigit(bytearray[offset] & 0xF, 16);
                    if (toUpper == 0) {
                        rowbuff.append(Character.toLowerCase(hiChar));
                        rowbuff.append(Character.toLowerCase(loChar));
                    }
                    else {
                        rowbuff.append(Character.toUpperCase(hiChar));
                        rowbuff.append(Character.toUpperCase(loChar));
                    }
                }
                sb.append(rowbuff.toString());
            }
            return sb.toString();
        }
        return null;
    }
    
    /**
     * Null, empty or odd-length input returns null; otherwise the output is half the input length.
     */
    public static byte[] decode(final byte[] hexBuf) {
        if (hexBuf == null || hexBuf.length <= 0) {
            return null;
        }
        final int length = hexBuf.length;
        if (length % 2 == 1) {
            return null;
        }
        final byte[] bytearray = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int high;
            // Each byte is classed by threshold: at least 'a' (97) counts as a lowercase letter,
            // at least 'A' (65) as uppercase, else as a digit. For "4f", '4' gives 52 - 48 = 4 and
            // 'f' gives 102 - 97 + 10 = 15, so the byte is 0x4F.
            if (hexBuf[i] >= 97) {
                high = hexBuf[i] - 97 + 10;
            }
            else if (hexBuf[i] >= 65) {
                high = hexBuf[i] - 65 + 10;
            }
            else {
                high = hexBuf[i] - 48;
            }
            int low;
            if (hexBuf[i + 1] >= 97) {
                low = hexBuf[i + 1] - 97 + 10;
            }
            else if (hexBuf[i + 1] >= 65) {
                low = hexBuf[i + 1] - 65 + 10;
            }
            else {
                low = hexBuf[i + 1] - 48;
            }
            bytearray[i / 2] = (byte)((high << 4) + low);
        }
        return bytearray;
    }
    
    public static String encodeUpper(final byte[] bytearray) {
        return encode(bytearray, 1, 0);
    }
    
    public static String encodeLower(final byte[] bytearray) {
        return encode(bytearray, 0, 0);
    }
    
    public static byte[] decode(final String hexString) {
        if (hexString != null) {
            // getBytes uses the platform default charset, which gives the same bytes as ASCII for
            // hex digits.
            return decode(hexString.getBytes());
        }
        return null;
    }
    
    /**
     * Walks from the last character backwards in pairs, XORing the last one with 0x54 and the one
     * before it with '(' (0x28). In a 3-character string index 2 uses 0x54, index 1 uses 0x28 and
     * index 0 uses 0x54 again, so the key depends on distance from the end. The length is
     * unchanged, and applying it twice returns the input.
     */
    public static String decodeString(final String encoded) {
        final int length = encoded.length();
        final char[] decoded = new char[length];
        for (int i = length - 1; i >= 0; --i) {
            char c = encoded.charAt(i);
            c ^= '\u0054';
            decoded[i] = c;
            // This decrement, together with the loop's own, moves two characters per iteration.
            --i;
            if (i < 0) {
                break;
            }
            c = encoded.charAt(i);
            c ^= '(';
            decoded[i] = c;
        }
        return new String(decoded);
    }
}
