package com.dalleria.crypto;

/** Octet-string to integer conversion (OS2IP) into 32-bit words, least significant word first. */
public final class OctetConverter {
    private OctetConverter() {
    }

    public static int[] OS2IP(byte[] octets, int offset) {
        int count = octets.length - offset;
        int[] words = new int[(count + 3) / 4];
        for (int i = 0; i < count; i++) {
            int fromEnd = count - 1 - i;
            words[fromEnd / 4] |= (octets[offset + i] & 0xFF) << (8 * (fromEnd % 4));
        }
        return words;
    }
}
