/*
 * Holds the message name constants for authenticator and ASM request/response pairs, a bulk file
 * name, a debug flag, and a character XOR helper.
 */
package com.dalleria.oms.auth.utility;

public class FidoMessageNames {
	// Message API name
	public static final String authnrRegReq = "AuthnrRegReq";
	public static final String authnrRegResp = "AuthnrRegResp";
	public static final String authnrSignReq = "AuthnrSignReq";
	public static final String authnrSignResp = "AuthnrSignResp";
	public static final String authnrDeregReq = "AuthnrDeregReq";
	public static final String authnrDeregResp = "AuthnrDeregResp";
	public static final String authnrGetInfoReq = "AuthnrGetInfoReq";
	public static final String authnrGetInfoResp = "AuthnrGetInfoResp";
	public static final String authnrOpenSettingsReq = "AuthnrOpenSettingsReq";
	public static final String authnrOpenSettingsResp = "AuthnrOpenSettingsResp";
	
	public static final String asmRegReq = "AsmRegReq";
	public static final String asmRegResp = "AsmRegResp";
	public static final String asmAuthReq = "AsmAuthReq";
	public static final String asmAuthResp = "AsmAuthResp";
	public static final String asmDeregReq = "AsmDeregReq";
	public static final String asmDeregResp = "AsmDeregResp";
	public static final String asmGetInfoReq = "AsmGetInfoReg";
	public static final String asmGetInfoResp = "AsmGetInfoResp";
	public static final String asmGetRegsReq = "AsmGetRegsReq";
	public static final String asmGetRegsResp = "AsmGetRegsResp";
	public static final String asmOpenSettingsReq = "AsmOpenSettingsReq";
	public static final String asmOpenSettingsResp = "AsmOpenSettingsResp";
	
	// Bulk file name
	public static final String bulkFileName = "bulk.txt";
	
	public final static boolean debugMode = false;
	
	/**
	 * Walks backwards from the last character, XORing alternately with 0x2a and 0x6e, so each key
	 * depends on the distance from the end. For four characters, indexes 3 and 1 use 0x2a and
	 * indexes 2 and 0 use 0x6e; for three characters, indexes 2 and 0 use 0x2a. Applying it twice
	 * restores the input.
	 */
	public static String decodeString(String inputString) {
		int i = inputString.length();
		char b = (char)0x6e;
		char charArray[] = new char[i];
		while (--i >= 0) {
			charArray[i] = (char) (inputString.charAt(i) ^ 0x2a);
			if (--i < 0) break;
			charArray[i] = (char) (inputString.charAt(i) ^ b);
	    }
		return new String(charArray);
	}
}
