/*
 * Thin wrappers that pass results straight through from the AuthDatabase singleton for registering
 * and deleting authenticator records, plus a reversible character XOR helper.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.dalleria.oms.auth.database.AuthDatabase;

import etri.fido.common.MetadataStatement;

public class AuthenticatorChecker {

	public static boolean checkRegistration(Context context, MetadataStatement metadataStatement,
			byte[] aaid, byte[][] x5cs, byte[] keyIds, short usverifyIds,
			byte lastSignCount, short keyProtectFlag) {
		if (!AuthDatabase.getInstance(context).registerAuthenticator(metadataStatement, aaid, x5cs, keyIds, usverifyIds, lastSignCount, keyProtectFlag))
			return false;

		return true;
	}

	public static boolean checkKey(Context context, byte[] keyIds) {
		if (!AuthDatabase.getInstance(context).deleteAuthenticator(keyIds))
			return false;

		return true;
	}
	
		/**
		 * XORs every character with 0x2d, handling two per loop pass while walking from the end.
		 * Applying it twice returns the original string, and an empty input yields an empty
		 * string.
		 */
		public static String decodeString(String stringValue) {
		int i = stringValue.length();
		char b = (char)0x2d;
		char tmp[] = new char[i];
        while (--i >= 0) {
                tmp[i] = (char) (stringValue.charAt(i) ^ b);
                if (--i < 0)
                        break;
                tmp[i] = (char) (stringValue.charAt(i) ^ b);
        }
        return new String(tmp);
	}

	public static String decode(String s) {
		return s;
	}
}
