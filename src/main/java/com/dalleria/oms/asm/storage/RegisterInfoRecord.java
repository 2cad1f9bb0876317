/*
 * Holds one registration row with one field per column named in DbSchema. Note that DbSchema's
 * currenttimestamp maps to the long timestamp field here. The getters and setters do no checking.
 * toString lists appId, personaId, keyHandle, keyId, callerId, aaid and timestamp in that order.
 * Each is preceded by a piece from DbSchema.decodeString or PaletteColumns.decodeString, in turn,
 * and the string ends with one more PaletteColumns piece.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.auth.database.PaletteColumns;

public class RegisterInfoRecord {
	private String aaid;
	private String appId;
	private String callerId;
	private String keyHandle;
	private String keyId;
	private String personaId;
	/**
	 * A long, matching what DbSchema.readCurrentTimestamp returns. It prints as a plain decimal in
	 * toString.
	 */
	private long timestamp;

	public String getAppId() {
		return this.appId;
	}

	public String getKeyId() {
		return this.keyId;
	}

	public String getPersonaId() {
		return this.personaId;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getCallerId() {
		return this.callerId;
	}

	public String getAaid() {
		return this.aaid;
	}

	public String getKeyHandle() {
		return this.keyHandle;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setPersonaId(String personaId) {
		this.personaId = personaId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setKeyHandle(String keyHandle) {
		this.keyHandle = keyHandle;
	}

	@Override
	public String toString() {
		return "" + DbSchema.decodeString("") + this.appId + PaletteColumns.decodeString("") +
						this.personaId + DbSchema.decodeString("") + this.keyHandle + PaletteColumns.decodeString("")
						+ this.keyId + DbSchema.decodeString("") + this.callerId + PaletteColumns.decodeString("") +
						this.aaid + DbSchema.decodeString("") + this.timestamp + PaletteColumns.decodeString("");
	}
}
