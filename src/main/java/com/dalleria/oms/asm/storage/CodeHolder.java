/*
 * Wraps a single short code with a getter and setter. toString places the code between text pieces
 * produced by Request and ResourceStrings.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.asm.command.Request;

import lib.core.res.ResourceStrings;

public class CodeHolder {
	private short code;

	public CodeHolder() {
		super();
	}

	public short getCode() {
		return this.code;
	}

	public void setCode(short code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + Request.decodeRequestText("") + this.code + ResourceStrings.decodeString("");
	}
}
