/*
 * Wraps android.util.Log at five priority levels and emits nothing unless Global.debug is true.
 * Each message is set between a fixed prefix and suffix by String.format, and nonNull turns null
 * into an empty string.
 */
package com.quarira.transkey.logging;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.keyderivation.Pbkdf2Util;

public class DebugLog {
	public static void verbose(String tag, String msg) {
		if (Global.debug) {
			// msg is substituted through %s, so percent signs inside msg print as-is rather than
			// being parsed, and a null msg prints as null.
			Log.v(tag, nonNull(String.format(Pbkdf2Util.xorChars("")+"%s"+RecycleUtils.decode(""), msg)));
		}
	}
	public static void debug(String tag, String msg) {
		if (Global.debug) {
			Log.d(tag, nonNull(String.format(Pbkdf2Util.xorChars("")+"%s"+RecycleUtils.decode(""), msg)));
		}
	}
	public static void info(String tag, String msg) {
		if (Global.debug) {
			Log.i(tag, nonNull(String.format(Pbkdf2Util.xorChars("")+"%s"+RecycleUtils.decode(""), msg)));
		}
	}
	public static void error(String tag, String msg) {
		if (Global.debug) {
			Log.e(tag, nonNull(String.format(Pbkdf2Util.xorChars("")+"%s"+RecycleUtils.decode(""), msg)));
		}
	}
	public static void warn(String tag, String msg) {
		if (Global.debug) {
			Log.w(tag, nonNull(String.format(Pbkdf2Util.xorChars("")+"%s"+RecycleUtils.decode(""), msg)));
		}
	}

	private static final DebugLog instance = new DebugLog();	
	
	private static String nonNull(String str) {
		return (str != null) ? str : "";
	}
}
