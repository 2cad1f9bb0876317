/*
 * Names the register-info table and its columns, and reads each column of the current Cursor row
 * into a Java value. readCurrentTimestamp returns a long and every other reader returns a String.
 * The readers look up columns by literals that repeat the *_COLUMN constants, so renaming a column
 * means changing both. The get*Name methods return strings from decode helpers in AsmStrings and
 * AuthenticateIn.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.dalleria.oms.asm.command.AuthenticateIn;

import lib.core.text.util.AsmStrings;

public class DbSchema {
	public static final String AAID_COLUMN = "aaid";
	public static final String APP_ID_COLUMN = "appid";
	public static final String CALLER_ID_COLUMN = "callerid";
	public static final String CURRENT_TIMESTAMP_COLUMN = "currenttimestamp";
	public static final String KEY_HANDLE_COLUMN = "keyhandle";
	public static final String KEY_ID_COLUMN = "keyid";
	public static final String PERSONA_ID_COLUMN = "personaid";
	public static final String REGISTER_INFO_TABLE = "registerinfotbl";

	public DbSchema() {
	      super();
	}
	
	
	public static String getIndexName() {
	    return AsmStrings.decodeString("");
	}
	
	public static String getTypeName() {
	    return AuthenticateIn.decodeString("");
	}
	
	public static String getTableName() {
	    return AsmStrings.decodeString("");
	}
	
	public static String getColumnName() {
	    return AuthenticateIn.decodeString("");
	}
	

	/**
	 * Each reader resolves the column index on every call. If the column is absent from the
	 * cursor's projection, getColumnIndex gives -1 and the read that follows does not get a value.
	 * The cursor must already be positioned on a row.
	 */
	public static String readAaid(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("aaid"));
	}

	public static String readAppId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("appid"));
	}

	public static String readCallerId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("callerid"));
	}

	/**
	 * The only numeric reader; the value lands in the long timestamp field of RegisterInfoRecord.
	 */
	public static long readCurrentTimestamp(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex("currenttimestamp"));
	}

	public static String readKeyHandle(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("keyhandle"));
	}

	public static String readKeyId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("keyid"));
	}

	public static String readPersonaId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("personaid"));
	}

	// XOR-decodes the string from its end, alternating between two keys.
	public static String decodeString(String src) {
	      int srcLength = src.length();
	      char[] srcChars = new char[srcLength];
	      // The last index is XORed with 0x1a, the one before with 0x48, alternating down to index
	      // 0. An odd length ends on a 0x1a step.
	      for (int i = srcLength - 1; i >= 0; i--) {
	            srcChars[i] = (char) (src.charAt(i) ^ 0x1a);
	            if (--i < 0) break;
	            srcChars[i] = (char) (src.charAt(i) ^ 0x48);
	      }
	      return new String(srcChars);
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}
}
