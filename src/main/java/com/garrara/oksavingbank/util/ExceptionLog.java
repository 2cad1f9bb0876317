/*
 * Two static log methods accept a throwable, with an optional message, and return at once.
 */
package com.garrara.oksavingbank.util;

public class ExceptionLog {
	public static void log(Throwable e) {
	}
	
	public static void log(String msg, Throwable e) {
	}
}
