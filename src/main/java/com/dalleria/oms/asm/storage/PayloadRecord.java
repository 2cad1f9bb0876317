/*
 * Holds a name plus raw payload and signature bytes. The setters and getters store and hand out
 * the same array references, so changing an array after setPayload also changes what the record
 * holds. toString prints the arrays with Arrays.toString: for example, {1, 2} becomes "[1, 2]" and
 * a null array becomes "null".
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.command.Request;

import java.util.Arrays;

public class PayloadRecord {

	private String name;
	private byte[] payload;
	private byte[] signature;

	public PayloadRecord() {
		super();
	}

	public String getName() {
		return this.name;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	@Override
	public String toString() {
		return "" + Request.decodeRequestText("") + this.name + GetInfoOut.decryptString("") +
						Arrays.toString(this.payload) + Request.decodeRequestText("") + Arrays.toString(this.signature) +
						GetInfoOut.decryptString("");
	}

	// XOR-decodes the string from its end, alternating between two keys.
	public static String decodeString(String src) {
	      int srcLength = src.length();
	      char[] srcChars = new char[srcLength];
	      // The last index is XORed with 0x40, the one before with 0x11, alternating down to index
	      // 0.
	      for (int i = srcLength - 1; i >= 0; i--) {
	            srcChars[i] = (char) (src.charAt(i) ^ 0x40);
	            if (--i < 0) break;
	            srcChars[i] = (char) (src.charAt(i) ^ 0x11);
	      }
	      return new String(srcChars);
	}

	/**
	 * Both decodeText and decode return their argument unchanged.
	 */
	public static String decodeText(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}
}
