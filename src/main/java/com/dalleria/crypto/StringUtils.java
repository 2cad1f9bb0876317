/*
 * Splits a string on a literal delimiter (matched with indexOf, not as a regex), counting the
 * pieces first and then filling an array; null or empty input returns null.
 */
package com.dalleria.crypto;

public final class StringUtils {
	public static String[] split(String str, String delemiter) {
		int count, i;
		String tmpStr = null;    
		String[] token = null;

		if( str == null || str.length() == 0 ||
				delemiter == null || delemiter.length() == 0 ) {
			return null;
		}

		tmpStr = str;
		count = 0;

		while( true ) {
			int pos = tmpStr.indexOf(delemiter);
			if( pos == -1 ) {
				count++;
				break;
			}

			count++;
			tmpStr = tmpStr.substring( pos + delemiter.length(), tmpStr.length() );
		}

		token = new String[count];
		i = count;
		while( i > 0 ) {
			int pos = str.indexOf(delemiter);
			// The last piece goes in the final slot, and empty pieces are kept: "a," split on ","
			// gives ["a", ""].
			if( pos == -1 ) {
				count--;
				token[count] = str;
				break;
			}
			token[count-i] = str.substring(0, pos);
			str = str.substring( pos + delemiter.length(), str.length() );
			i--;
		}

		return token;
	}
}
