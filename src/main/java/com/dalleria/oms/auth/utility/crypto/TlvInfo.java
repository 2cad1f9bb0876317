/*
 * Holds one decoded TLV element's header and value lengths, tag details and value bytes for the
 * parsers that read it; the static helpers transform strings.
 */
package com.dalleria.oms.auth.utility.crypto;

// ================================================================
// TLV 파싱 결과
// ================================================================
public class TlvInfo {

    public boolean constructed;
    public int headerLength;
    public int valueLength;
    public int tagNumber;
    public int flags;
    public int extra;
    public byte[] value;

    public TlvInfo() {
        this.headerLength = 0;
        this.valueLength = 0;
        this.tagNumber = 0;
        this.flags = 0;
        this.extra = 0;
        this.value = null;
        this.constructed = false;
    }

    /**
     * Works like the other xorDecode helpers but alternates 'y', starting from the last character,
     * with 'W'.
     */
    public static String xorDecode(final String s) {
        final int n = s.length();
        final char[] buf = new char[n];
        int i = n - 1;
        while (i >= 0) {
            final char c = s.charAt(i);
            --i;
            buf[i + 1] = (char) (c ^ 'y');
            if (i < 0) {
                break;
            }
            --i;
            buf[i + 1] = (char) (s.charAt(i + 1) ^ 'W');
        }
        return new String(buf);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
