/*
 * Gives typed Cursor reads for the palette table: a sequence number, AAID bytes and three short
 * columns. It also provides a static XOR decoder that AuthenticatorColumns uses for its table
 * name. The cursor getters and the decoder share no state.
 */
package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import support.shared.text.strings.AsmStrings;

public class PaletteColumns {
    public static final String paletteTable = "pallettetbl";
    public static final String aaid = "aaid";
    public static final String seq = "seq";
    public static final String blankColumnA = "";
    public static final String blankColumnB = "";
    public static final String blankColumnC = "";

    public PaletteColumns() {
    }

    public static String getTableName() {
        return AsmStrings.decodeString("");
    }

    public static String getDbName() {
        return RsaCipher.unscrambleString("");
    }

    public static int getSeq(Cursor cursor) {
        // The sequence number is read as an int from the current row.
        return cursor.getInt(cursor.getColumnIndex("seq"));
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static short getShortColumnA(Cursor cursor) {
        // The three short getters look up their column by the literal given here, not through the
        // blankColumn constants.
        return cursor.getShort(cursor.getColumnIndex(""));
    }

    public static short getShortColumnB(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(""));
    }

    public static short getShortColumnC(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(""));
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(String encoded) {
        // Works right to left with keys 83 and 26. For two characters both of code 97, index 1
        // becomes 97 ^ 83 = 50 and index 0 becomes 97 ^ 26 = 123. Running the result through again
        // restores 97.
        char[] chars = new char[encoded.length()];
        int index = encoded.length() - 1;

        while(index >= 0) {
            chars[index] = (char)(encoded.charAt(index--) ^ 83);
            // Stops after a final 83-keyed step on odd-length input, so index -1 is never read.
            if (index < 0) {
                break;
            }

            chars[index] = (char)(encoded.charAt(index--) ^ 26);
        }

        return new String(chars);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
