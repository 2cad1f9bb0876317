/*
 * Exposes the certificate table's column names and typed Cursor reads for sequence number, AAID
 * bytes and certificate bytes. The caller must position the cursor on a row first.
 */
package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.AuthenticateIn;

public class CertColumns {
    public static final String certTable = "certtble";
    public static final String seq = "seq";
    public static final String aaid = "aaid";
    public static final String cert = "cert";

    public CertColumns() {
    }

    public static String getTableName() {
        // Table and database names come from two different decoders in the asm command classes.
        return AuthenticateIn.decodeString("");
    }

    public static String getDbName() {
        return ASMRequest.decodeString("");
    }

    public static int getSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("seq"));
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static byte[] getCert(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("cert"));
    }
}
