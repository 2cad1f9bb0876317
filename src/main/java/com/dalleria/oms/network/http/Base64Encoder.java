/*
 * Streams bytes into Base64 text. Each process call turns whole 3-byte groups into four alphabet
 * bytes in the inherited buffer, keeps one or two leftover bytes in pendingBytes for the next
 * call, and on a finishing call writes the short tail with optional padding. Constructor flags fix
 * padding, line breaks every CHUNK_GROUPS groups, a 13 byte before each 10, and which of two
 * alphabets is used. lineCountdown carries the break position across calls, and position reports
 * how many bytes the latest call wrote.
 */
package com.dalleria.oms.network.http;

import com.dalleria.oms.asm.utility.Base64Coder;

class Base64Encoder extends Base64Coder {
    private static final boolean assertionsDisabled = true;
    /**
     * Counted in 3-byte input groups, each of which becomes four output bytes, before a line break
     * is written.
     */
    public static final int CHUNK_GROUPS = 19; // 76 chars per line
    private static final byte[] STANDARD_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    /**
     * Same as STANDARD_ALPHABET except for the last two entries, which are used for 6-bit values
     * 62 and 63.
     */
    private static final byte[] URL_SAFE_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45, 95};
    private final byte[] alphabet;
    public final boolean appendNewline;
    /**
     * Holds input bytes left over when a non-finishing call ends partway through a group;
     * pendingCount says how many are valid, from 0 to 2.
     */
    private final byte[] pendingBytes;
    int pendingCount;
    /**
     * Groups still to write before the next line break, kept across calls so breaks stay evenly
     * spaced however the input is split into calls.
     */
    private int lineCountdown;
    public final boolean useCarriageReturn;
    public final boolean usePadding;

    public Base64Encoder(int flags, byte[] output) {
        this.pendingBytes = new byte[2];
        this.pendingCount = 0;
        this.buffer = output;
        // Flag bit 1 turns padding off, bit 2 turns off both periodic and trailing line breaks,
        // bit 4 adds a 13 byte before each 10, and bit 8 selects the second alphabet.
        this.usePadding = (flags & 1) == 0;
        boolean noLineLimits = (flags & 2) == 0;
        this.appendNewline = noLineLimits;
        this.useCarriageReturn = (flags & 4) != 0;
        this.alphabet = (flags & 8) == 0 ? STANDARD_ALPHABET : URL_SAFE_ALPHABET;
        // Starting at -1, the counter moves away from zero on each decrement, so the zero test in
        // process does not fire and no periodic breaks are written.
        this.lineCountdown = noLineLimits ? CHUNK_GROUPS : -1;
    }

    @Override // com.dalleria.oms.asm.utility.Base64Coder
    public int getOutputSize(int len) {
        // Estimate for sizing the buffer; for example 3 input bytes give 24 / 5 + 10 = 14.
        return ((len * 8) / 5) + 10;
    }

    @Override // com.dalleria.oms.asm.utility.Base64Coder
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] alphabet2 = this.alphabet;
        byte[] output2 = this.buffer;
        int lineGroupsLeft = this.lineCountdown;
        int end = offset + len;
        int p = offset;
        int carry = -1;
        // Complete a group started by bytes left over from the previous call
        switch (this.pendingCount) {
            case 1:
                // With one byte pending, two fresh bytes are needed to complete the group; with
                // fewer, carry stays -1 and the byte keeps waiting.
                if (p + 2 <= end) {
                    carry = ((this.pendingBytes[0] & 255) << 16) | ((input[p] & 255) << 8) | (input[p + 1] & 255);
                    p += 2;
                    this.pendingCount = 0;
                }
                break;
            case 2:
                if (p + 1 <= end) {
                    carry = ((this.pendingBytes[0] & 255) << 16) | ((this.pendingBytes[1] & 255) << 8) | (input[p] & 255);
                    p++;
                    this.pendingCount = 0;
                }
                break;
        }
        // Output starts at index 0 on every call, so the caller must consume the previous call's
        // output before calling again.
        int op = 0;
        if (carry != -1) {
            output2[0] = alphabet2[(carry >> 18) & 63];
            output2[1] = alphabet2[(carry >> 12) & 63];
            output2[2] = alphabet2[(carry >> 6) & 63];
            output2[3] = alphabet2[carry & 63];
            lineGroupsLeft--;
            op = 4;
            // A line break follows every CHUNK_GROUPS-th group, and the counter then restarts.
            if (lineGroupsLeft == 0) {
                if (this.useCarriageReturn) {
                    output2[op++] = 13;
                }
                output2[op++] = 10;
                lineGroupsLeft = CHUNK_GROUPS;
            }
        }
        while (p + 3 <= end) {
            // Three bytes form 24 bits read as four 6-bit indices; for example 0x01 0x02 0x03
            // gives 0x010203 and indices 0, 16, 8, 3.
            int carry2 = ((input[p] & 255) << 16) | ((input[p + 1] & 255) << 8) | (input[p + 2] & 255);
            output2[op] = alphabet2[(carry2 >> 18) & 63];
            output2[op + 1] = alphabet2[(carry2 >> 12) & 63];
            output2[op + 2] = alphabet2[(carry2 >> 6) & 63];
            output2[op + 3] = alphabet2[carry2 & 63];
            p += 3;
            op += 4;
            lineGroupsLeft--;
            if (lineGroupsLeft == 0) {
                if (this.useCarriageReturn) {
                    output2[op++] = 13;
                }
                output2[op++] = 10;
                lineGroupsLeft = CHUNK_GROUPS;
            }
        }
        if (finish) {
            int pending = this.pendingCount;
            // True when exactly one byte remains in total, counting pending and unread input:
            // pending 1 with p == end, or pending 0 with p == end - 1.
            if (p - pending == end - 1) {
                int taken = 0;
                byte b1;
                if (pending > 0) {
                    b1 = this.pendingBytes[0];
                    taken = 1;
                } else {
                    b1 = input[p++];
                }
                // One byte shifted left 4 gives 12 bits, read as two 6-bit indices; for example
                // 0xFF becomes 0xFF0, giving indices 63 and 48.
                int bits = (b1 & 255) << 4;
                this.pendingCount = pending - taken;
                output2[op++] = alphabet2[(bits >> 6) & 63];
                output2[op++] = alphabet2[bits & 63];
                // Two padding bytes fill out the four-symbol group.
                if (this.usePadding) {
                    output2[op++] = 61;
                    output2[op++] = 61;
                }
                if (this.appendNewline) {
                    if (this.useCarriageReturn) {
                        output2[op++] = 13;
                    }
                    output2[op++] = 10;
                }
            } else if (p - pending == end - 2) {
                int taken = 0;
                byte b1;
                if (pending > 1) {
                    b1 = this.pendingBytes[0];
                    taken = 1;
                } else {
                    b1 = input[p++];
                }
                byte b2;
                if (pending > 0) {
                    b2 = this.pendingBytes[taken];
                    taken++;
                } else {
                    b2 = input[p++];
                }
                // 16 bits shifted left 2 give 18 bits, read as three 6-bit indices, followed by at
                // most one padding byte.
                int bits = ((b1 & 255) << 10) | ((b2 & 255) << 2);
                this.pendingCount = pending - taken;
                output2[op++] = alphabet2[(bits >> 12) & 63];
                output2[op++] = alphabet2[(bits >> 6) & 63];
                output2[op++] = alphabet2[bits & 63];
                if (this.usePadding) {
                    output2[op++] = 61;
                }
                if (this.appendNewline) {
                    if (this.useCarriageReturn) {
                        output2[op++] = 13;
                    }
                    output2[op++] = 10;
                }
            } else if (this.appendNewline && op > 0 && lineGroupsLeft != CHUNK_GROUPS) {
                if (this.useCarriageReturn) {
                    output2[op++] = 13;
                }
                output2[op++] = 10;
            }
            if (!assertionsDisabled && this.pendingCount != 0) {
                throw new AssertionError();
            }
            if (!assertionsDisabled && p != end) {
                throw new AssertionError();
            }
        } else if (p == end - 1) {
            this.pendingBytes[this.pendingCount++] = input[p];
        } else if (p == end - 2) {
            this.pendingBytes[this.pendingCount++] = input[p];
            this.pendingBytes[this.pendingCount++] = input[p + 1];
        }
        // The caller reads this call's byte count from position, and lineCountdown keeps the break
        // position for the next call.
        this.position = op;
        this.lineCountdown = lineGroupsLeft;
        // Reports success in every case.
        return true;
    }
}
