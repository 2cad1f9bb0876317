/*
 * Names the columns of the tokeninfotbl table and reads the aaid as text and both tokens as blobs
 * from a positioned Cursor. It also builds new token strings from random bytes, and getPrefix and
 * getSuffix return decoded StringTable text.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;

/**
 * Column names of the token info table and cursor readers for them.
 */
public class TokenColumns {
    public static final String tokenInfoTable = "tokeninfotbl";
    public static final String aaid = "aaid";
    public static final String asmToken = "asmtoken";
    public static final String uvToken = "uvtoken";

    public static String readAaid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(aaid));
    }

    public static byte[] readAsmToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(asmToken));
    }

    public static byte[] readUvToken(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(uvToken));
    }

    // Builds a token from 32 random bytes in hex between two decoded strings.
    public static String generateToken()
    {
        String token = null;
        byte[] buffer = new byte[32];

        // If random generation throws AuthException, null is returned instead of a token.
        try {
            CryptoHelper.generateRandom(buffer);
        } catch (AuthException e) {
            return token;
        }

        // Each byte becomes two hex characters, so the 32 bytes give a 64-character middle part.
        token = ByteHelper.byteArrayToHexString(buffer);
        String result = StringTable.decodeString("") + token + StringTable.decodeString("");

        return result;
    }

    public static String getPrefix()
    {
        return StringTable.decodeString("");
    }

    public static String getSuffix()
    {
        return StringTable.decodeString("");
    }
}
