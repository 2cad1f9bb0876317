/*
 * Names a config table and its authindex column, and reads that column from a Cursor row as a
 * short. The three get*Name methods return strings produced by decode helpers in GetInfoOut and
 * PayloadRecord.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.dalleria.oms.asm.command.GetInfoOut;

public class ConfigDb {

    public static String getKeyName() {
        return GetInfoOut.decryptString("");
    }

    public static String getValueName() {
        return PayloadRecord.decodeString("");
    }

    public static String getTagName() {
        return PayloadRecord.decodeString("");
    }
    
	
    public static final String TABLE_CONFIG = "configtbl";
    
    public static final String COLUMN_AUTH_INDEX = "authindex";

	/**
	 * Uses the literal "authindex" rather than COLUMN_AUTH_INDEX, so both must change together.
	 * The column must be in the query's projection, or getColumnIndex gives -1. The cursor must
	 * already sit on a row.
	 */
	public static short readAuthIndex(Cursor cursor) {
		return cursor.getShort(cursor.getColumnIndex("authindex"));
	}
	
	// XOR-decodes the string from its end, alternating between two keys.
	public static String decodeString(String src) {
	      int srcLength = src.length();
	      char[] srcChars = new char[srcLength];
	      // Same alternation as the other decoders: the last index is XORed with 0x6f, the one
	      // before with 0x74, and so on down to index 0.
	      for (int i = srcLength - 1; i >= 0; i--) {
	            srcChars[i] = (char) (src.charAt(i) ^ 0x6f);
	            if (--i < 0) break;
	            srcChars[i] = (char) (src.charAt(i) ^ 0x74);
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
