/*
 * Gives typed Cursor reads for the key-info table: AAID, key id and access token as blobs, and a
 * sign counter as an int. It also carries a static XOR decoder used to build strings elsewhere.
 * The decoder shares no state with the cursor getters.
 */
package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.asm.command.ASMRequest;

import support.shared.format.MessageText;

public class KeyInfoColumns {
    public static final String keyInfoTable = "keyinfotbl";
    public static final String aaid = "aaid";
    public static final String keyId = "keyid";
    public static final String khAccessToken = "khaccesstoken";
    public static final String signCounter = "signcounter";

    public KeyInfoColumns() {
    }

    public static String getTableName() {
        return ASMRequest.decodeString("");
    }

    public static String getDbName() {
        return MessageText.decodeString("");
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static byte[] getKeyId(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("keyid"));
    }

    public static byte[] getKhAccessToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("khaccesstoken"));
    }

    public static int getSignCounter(Cursor cursor) {
        // The sign counter is read as a 32-bit int from whichever row the cursor currently points
        // at.
        return cursor.getInt(cursor.getColumnIndex("signcounter"));
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(String encoded) {
        // Works right to left with keys 27 and 34. For two characters both of code 97, index 1
        // becomes 97 ^ 27 = 122 and index 0 becomes 97 ^ 34 = 67. A null argument throws here.
        char[] chars = new char[encoded.length()];
        int index = encoded.length() - 1;

        while(index >= 0) {
            chars[index] = (char)(encoded.charAt(index--) ^ 27);
            // An odd length ends on a 27-keyed step. This break keeps the loop from reading index
            // -1.
            if (index < 0) {
                break;
            }

            chars[index] = (char)(encoded.charAt(index--) ^ 34);
        }

        return new String(chars);
    }

    /**
     * An identity pass-through that returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
