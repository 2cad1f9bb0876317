/*
 * Plain mutable holder for one encrypted item: the data bytes with their IV and key arrays,
 * integer flags and count, and a long timestamp. Setters store their arguments unchanged and
 * getters return them.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.asm.HexDump;
import com.dalleria.oms.asm.storage.PayloadRecord;

import java.util.Arrays;

/**
 * 암호화된 장치 정보를 저장하는 객체.
 */
public class EncryptedBlob {
	/**
	 * Arrays are kept by reference, so later changes the caller makes to them show through here.
	 */
	private byte [] data;
	private byte [] iv;
	private byte [] key;
	private int flags;
	private int count;
	private long timestamp;
	
	public byte[] getData() {
		return data;
	}
	public byte[] getIv() {
		return iv;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getCount() {
		return count;
	}
	public byte[] getKey() {
		return key;
	}
	public int getFlags() {
		return flags;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public void setIv(byte[] iv) {
		this.iv = iv;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setKey(byte[] key) {
		this.key = key;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	/**
	 * Labels from PayloadRecord and HexDump alternate around the fields, and arrays are rendered
	 * with Arrays.toString.
	 */
	@Override
	public String toString() {
		return PayloadRecord.decodeString("")
				+ Arrays.toString(data)
				+ HexDump.decodeXor("")
				+ flags
				+ PayloadRecord.decodeString("")
				+ count
				+ HexDump.decodeXor("")
				+ Arrays.toString(iv)
				+ PayloadRecord.decodeString("")
				+ timestamp
				+ HexDump.decodeXor("")
				+ Arrays.toString(key)
				+ PayloadRecord.decodeString("");
	}
	
}
