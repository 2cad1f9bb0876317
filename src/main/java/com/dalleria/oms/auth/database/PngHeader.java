/*
 * Holds a payload byte array together with PNG-style image header values (width, height, bit
 * depth, colour type, compression, filter and interlace) and a sequence number. CursorColumns
 * reads the matching columns from a database cursor: the five byte values come from the first byte
 * of a blob, and width, height and sequence are read as ints, ready to pass to these setters. No
 * value is checked against PNG rules.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.asm.HexDump;

import java.util.Arrays;

import shared.support.text.strings.AsmStrings;

/**
 * PNG 헤더 데이터를 저장하는 객체.
 */
public class PngHeader {
	
	private byte [] payload;
	private int height;
	private int width;
	private int sequence;
	/**
	 * Byte fields are signed, so a stored 0xFF reads back as -1.
	 */
	private byte colorType;
	private byte bitDepth;
	private byte compression;
	private byte filter;
	private byte interlace;

	public byte[] getPayload() {
		return payload;
	}
	public byte getColorType() {
		return colorType;
	}
	public byte getBitDepth() {
		return bitDepth;
	}
	public byte getCompression() {
		return compression;
	}
	public byte getFilter() {
		return filter;
	}
	public int getSequence() {
		return sequence;
	}
	public byte getInterlace() {
		return interlace;
	}
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}
	public void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}
	public void setCompression(byte compression) {
		this.compression = compression;
	}
	public void setFilter(byte filter) {
		this.filter = filter;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setInterlace(byte interlace) {
		this.interlace = interlace;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Labels from HexDump and AsmStrings alternate around the fields, and the payload prints
	 * through Arrays.toString.
	 */
	@Override
	public String toString() {
		return HexDump.decodeXor("")
				+ Arrays.toString(payload)
				+ AsmStrings.getString("")
				+ height
				+ HexDump.decodeXor("")
				+ width
				+ AsmStrings.getString("")
				+ sequence
				+ HexDump.decodeXor("")
				+ colorType
				+ AsmStrings.getString("")
				+ bitDepth
				+ HexDump.decodeXor("")
				+ compression
				+ AsmStrings.getString("")
				+ filter
				+ HexDump.decodeXor("")
				+ interlace
				+ AsmStrings.getString("");
	}
}
