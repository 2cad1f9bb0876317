/*
 * Reads the configuration table through an Android Cursor. It returns the passcode, AAID and token
 * bytes as blobs, the user-verify flag and token lifetime as ints, and the token creation time as
 * a long. The caller positions the cursor on a row. Two fixed-value helpers read no cursor at all.
 */
package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.common.ErrorText;

public class ConfigColumns {
    public static final String configTable = "configtble";
    public static final String passcode = "passcode";
    public static final String userVerify = "userverify";
    public static final String aaid = "aaid";
    public static final String tokenValue = "tokenvalue";
    public static final String tokenCreationTime = "tokencreationtime";
    public static final String tokenLifetime = "tokenlifetime";

    public ConfigColumns() {
    }

    public static String getTableName() {
        // The table name comes from ErrorText and the database name from Transaction. The two
        // names are produced independently.
        return ErrorText.decodeString("");
    }

    public static String getDbName() {
        return Transaction.decodeTransactionText("");
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static byte[] getPasscode(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("passcode"));
    }

    public static int getUserVerify(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("userverify"));
    }

    public static byte[] getTokenValue(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("tokenvalue"));
    }

    public static long getTokenCreationTime(Cursor cursor) {
        // Read with getLong, so this column holds values beyond the int range that
        // getTokenLifetime is limited to.
        return cursor.getLong(cursor.getColumnIndex("tokencreationtime"));
    }

    public static int getTokenLifetime(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("tokenlifetime"));
    }

    /**
     * Returns the same value on every call and reads no cursor or stored state.
     */
    public static int getZeroValue() {
        return 0;
    }

    public static int getOneValue() {
        return 1;
    }
}
