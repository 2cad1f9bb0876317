package com.quarira.transkey;

import java.security.SecureRandom;

/**
 * Test helper: the cipher data that the keypad controller makes for a typed text (TransKeyWebCtrl.processKey and
 * putResultExtras), since the keypad itself can't show here (its images are looked up by hidden names). Each
 * character is looked up in the table of the given keypad type, else of the upper case and symbol keypads.
 */
public final class TypedText {
    private TypedText() {
    }

    /** The blocks of the typed text, padded with zero blocks up to maxLength. */
    public static String cipherData(byte[] secureKey, int keypadType, String typed, int maxLength) {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(secureKey);
        StringBuilder hex = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < Math.max(typed.length(), maxLength); i++) {
            byte[] block = new byte[16];
            random.nextBytes(block);
            block[0] = block[1] = 0;
            if (i < typed.length()) {
                char c = typed.charAt(i);
                for (int type : new int[] {keypadType, 6, 9}) {
                    int index = new String(chars(TransKeyActivity.keyTable(type))).indexOf(c);
                    if (block[0] == 0 && index >= 0 && c != ' ') {
                        block[0] = (byte) (type + 1);
                        block[1] = (byte) (index + 1);
                    }
                }
                if (c == ' ') {
                    block[0] = 6;
                    block[1] = 37;
                }
            }
            hex.append(TransKeyCipher.asHexString(cipher.encryptData(block, 16)));
        }
        return hex.toString();
    }

    /** The cipher data Ex: the keyed digest of the cipher data, then the cipher data. */
    public static String ex(byte[] secureKey, String cipherData) {
        return TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), secureKey, 16)) + cipherData;
    }

    private static char[] chars(int[] table) {
        char[] chars = new char[table.length];
        for (int i = 0; i < table.length; i++) {
            chars[i] = (char) TransKeyCipher.DEC_WORD(table[i]);
        }
        return chars;
    }
}
