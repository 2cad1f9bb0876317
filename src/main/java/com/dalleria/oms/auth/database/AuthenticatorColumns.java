/*
 * Turns the authenticator table's columns into typed reads from an Android Cursor. The caller must
 * first move the cursor onto a row. Each getter then looks up the column index by name and reads a
 * blob, a short, an int or the first byte of a blob. Table and database names come from decoder
 * methods in other classes, not from the string constants declared here.
 */
package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.auth.utility.crypto.XorCodec;

public class AuthenticatorColumns {
    /**
     * Column-name constants. The getters below pass equal string literals instead of these fields,
     * so changing a constant alone does not change which column a getter reads.
     */
    public static final String authenticatorTable = "authenticatortbl";
    public static final String authenticatorIndex = "authenticatorindex";
    public static final String aaid = "aaid";
    public static final String authenticatorVersion = "authenticatorversion";
    public static final String authenticationAlg = "authenticationalg";
    public static final String attestPrivKey = "attestprivkey";
    public static final String publicKeyAlg = "publickeyalg";
    public static final String authenticatorType = "authenticatortype";
    public static final String userVerification = "userverification";
    public static final String keyProtection = "keyprotection";
    public static final String matcherProtection = "matcherprotection";
    public static final String tcDisplay = "tcdisplay";
    public static final String attestSurrogate = "attestsurrogate";
    public static final String attestFull = "attestfull";
    public static final String maxKeyHandles = "maxkeyhandles";
    public static final String regCounter = "regcounter";
    public static final String contentType = "contenttype";
    public static final String wrapKey = "wrapkey";

    public AuthenticatorColumns() {
    }

    public static String getTableName() {
        // Uses the PaletteColumns decoder, which XORs from the end with 83 and 26 in turn. For
        // example, a last character of code 97 becomes 97 ^ 83 = 50.
        return PaletteColumns.decodeString("");
    }

    public static String getDbName() {
        // The database name uses XorCodec, a different decoder from the one used for the table
        // name.
        return XorCodec.xorDecode("");
    }

    public static byte getMaxKeyHandles(Cursor cursor) {
        // Only the first byte of the stored blob is returned. The blob must hold at least one
        // byte, or the index read fails.
        return cursor.getBlob(cursor.getColumnIndex("maxkeyhandles"))[0];
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static byte[] getWrapKey(Cursor cursor) {
        // The wrap key comes back as the raw stored bytes.
        return cursor.getBlob(cursor.getColumnIndex("wrapkey"));
    }

    public static short getAuthenticatorVersion(Cursor cursor) {
        // Numeric columns like this one are read with getShort, so the stored value is taken as a
        // 16-bit signed number.
        return cursor.getShort(cursor.getColumnIndex("authenticatorversion"));
    }

    public static short getAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticationalg"));
    }

    public static byte getAuthenticatorIndex(Cursor cursor) {
        // Follows the same one-byte rule as getMaxKeyHandles: a blob column is reduced to its
        // first byte.
        return cursor.getBlob(cursor.getColumnIndex("authenticatorindex"))[0];
    }

    public static byte[] getAttestPrivKey(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("attestprivkey"));
    }

    public static short getPublicKeyAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("publickeyalg"));
    }

    public static short getAuthenticatorType(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticatortype"));
    }

    public static int getUserVerification(Cursor cursor) {
        // This value is read with getInt, while the protection and display flags below are read
        // with getShort. Keep each getter's type matched to what is written.
        return cursor.getInt(cursor.getColumnIndex("userverification"));
    }

    public static short getKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("keyprotection"));
    }

    public static short getMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("matcherprotection"));
    }

    public static short getTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("tcdisplay"));
    }

    public static int getAttestSurrogate(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("attestsurrogate"));
    }

    public static int getAttestFull(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("attestfull"));
    }

    public static int getRegCounter(Cursor cursor) {
        // The registration counter is read as a 32-bit int.
        return cursor.getInt(cursor.getColumnIndex("regcounter"));
    }

    public static byte[] getContentType(Cursor cursor) {
        // The content type is kept as raw bytes, not text, so callers must decode it themselves.
        return cursor.getBlob(cursor.getColumnIndex("contenttype"));
    }
}
