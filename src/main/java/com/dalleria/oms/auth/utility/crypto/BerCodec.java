/*
 * Encodes and decodes BER tag-length-value items over byte arrays, using short-form lengths and
 * long-form lengths of one or two bytes. Encoders such as wrapTlvWithLength and encodeInteger
 * build a new array holding tag, length and contents. Decoders take an array and an offset,
 * validate the item with checkTlv, check the expected tag, read the length through decodeLength
 * and return a TlvInfo. For primitive items the returned headerLength is the whole item's size, so
 * a caller adds it to step past the item. For SEQUENCE, SET and context-specific items it covers
 * only tag and length, so the caller steps into the children. The class keeps no state between
 * calls.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.storage.PayloadRecord;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

public class BerCodec {
	/**
	 * These are the tag bytes the encoders write and the decoders check. TAG_SEQUENCE and TAG_SET
	 * include the constructed bit 0x20, and TAG_CONTEXT_0 is the constructed context-specific base
	 * that wrapContext0 adds a tag number to.
	 */
	public static final byte TAG_BOOLEAN = 0x01;
	public static final byte TAG_INTEGER = 0x02;
	public static final byte TAG_BIT_STRING = 0x03;
	public static final byte TAG_OCTET_STRING = 0x04;
	public static final byte TAG_OID = 0x06;
	public static final byte TAG_NULL = 0x05;
	public static final byte TAG_UTF8_STRING = 0x0C;
	public static final byte TAG_IA5_STRING = 0x16;
	public static final byte TAG_PRINTABLE_STRING = 0x13;
	public static final byte TAG_GENERALIZED_TIME = 0x18;
	public static final byte TAG_UTC_TIME = 0x17;
	public static final byte TAG_SEQUENCE = 0x30;
	public static final byte TAG_SET = 0x31;
	public static final byte TAG_CONTEXT_0 = (byte)0xA0;
	
	/**
	 * Compares aLength bytes from each offset and returns the 1-based position of the first
	 * difference, or 0 when all match; a mismatch at the first byte returns 1, so 0 can only mean
	 * equal. No bounds are checked, so both ranges must lie inside their arrays.
	 */
	public int compareRange(byte[] src, int src_offtet, byte[] dest, int dest_offset, int aLength){
		for(int i=0 ; i < aLength; i++ ){
			if(src[src_offtet+i] != dest[dest_offset+i])return i+1;
		}
		return 0;
	}
	
	/**
	 * Returns the length difference when sizes differ, otherwise the 1-based index of the first
	 * differing byte, or 0 when equal. For example {1,2} against {1,3} gives 2, so the sign does
	 * not order the contents.
	 */
	public int compareArrays(byte[] aLeft, byte[] aRight) {

		if (aLeft.length != aRight.length){		
			return aLeft.length - aRight.length;
		}
		else {
			for(int i=0;i<aLeft.length;i++)
				if(aLeft[i] != aRight[i]) return i+1;
		}
		
		return 0;
	}
	
	/**
	 * Builds only the length octets into value and their count into valueLength: short form below
	 * 128, 0x81 plus one byte for 128 to 255, and 0x82 plus two big-endian bytes from 256 up. For
	 * 300, 300/256 = 1 and 300%256 = 44, giving 82 01 2C.
	 */
	public TlvInfo encodeLength(int aValueLength){

		TlvInfo bber = new TlvInfo();
		
		if(aValueLength >= 128 && aValueLength < 256){
			bber.valueLength = 2;
			bber.value = new byte[2];
			bber.value[0] = (byte)0x81; 	 
			bber.value[1] = (byte)(aValueLength % 256);
		}
		else if(aValueLength >= 256){
			bber.valueLength = 3;
			bber.value = new byte[3];
			bber.value[0] = (byte)0x82;
			bber.value[1] = (byte)(aValueLength / 256);
			bber.value[2] = (byte)(aValueLength % 256);
		}else{
			bber.valueLength = 1;
			bber.value = new byte[1];
			bber.value[0] = (byte)(aValueLength % 256);
		}
		
		return bber;
		
	}
	
	/**
	 * Reads the length octets that follow a tag into valueLength and sets headerLength to the
	 * number of length bytes read. A first byte below 0x80 is the length itself and 0x81 means one
	 * following byte. Any other first byte from 0x80 up is read as two following big-endian bytes,
	 * so 82 01 2C yields 300 with headerLength 3.
	 */
	public TlvInfo decodeLength(byte[] aValue, int aValueOffset){

		TlvInfo bber = new TlvInfo();
		int offset = aValueOffset;
		
		if(toUnsigned(aValue[offset]) < 0x80){
			bber.valueLength = toUnsigned(aValue[offset]);
			offset++;
		}
		else{
			if (toUnsigned(aValue[offset++]) == 0x81){
				bber.valueLength = toUnsigned(aValue[offset]);
				offset++;
			}
			else{
				bber.valueLength = toUnsigned(aValue[offset++]) * 256;
				bber.valueLength = bber.valueLength + toUnsigned(aValue[offset]);
				offset++;
			}
		}
		bber.headerLength = offset - aValueOffset;

		return bber;
		
	}
	
	public byte[] wrapTlv(byte aTag, byte[] aValue){
		return wrapTlvWithLength(aTag, aValue, aValue.length);
	}

	/**
	 * Writes the tag, then the length in the same three forms as encodeLength, then the first
	 * aValueLength bytes of aValue. aValue may be longer than aValueLength but not shorter, or
	 * arraycopy throws. For 200 bytes the array is 203 long: tag, 81, C8, contents.
	 */
	public byte[] wrapTlvWithLength(byte aTag, byte[] aValue, int aValueLength){

		int offset = 0;
		byte[] tlv = null;
		
		if(aValueLength >= 128 && aValueLength < 256){
			tlv = new byte[aValueLength + 3];
			tlv[offset++] = aTag; 	 
			tlv[offset++] = (byte)0x81;
			tlv[offset++] = (byte)(aValueLength % 256);
		}
		else if(aValueLength >= 256){
			tlv = new byte[aValueLength + 4];
			tlv[offset++] = aTag; 	 
			tlv[offset++] = (byte)0x82;
			tlv[offset++] = (byte)(aValueLength / 256);
			tlv[offset++] = (byte)(aValueLength % 256);
		}else{
			tlv = new byte[aValueLength + 2];
			tlv[offset++] = aTag; 	 
			tlv[offset++] = (byte)(aValueLength % 256);
		}

		System.arraycopy(aValue, 0, tlv, offset, aValueLength);
		
		return tlv;
		
	}
	
	public byte[] wrapOctetString(byte[] aValue){
		return wrapTlv(TAG_OCTET_STRING, aValue);
	}
	
	public byte[] encodeInteger(int aValue){
		
		int offset = 0;
		byte[] tlvbytes = null;
		byte[] iValue;
		
		iValue = FileUtil.emptyBytes(aValue);
		
		// Zero returns an empty array, so no INTEGER item is produced for it.
		if(aValue==0){
			return new byte[] {};
		}
		else{
		// skip leading zero bytes of the big-endian value
		for(offset = 0; offset < 4; offset++) if(iValue[offset] != 0) break;
		// With a big-endian four-byte iValue, 1024 is 00 00 04 00, the loop stops at offset 2, and
		// the result is 02 02 04 00. The length byte counts the kept bytes and is at most 4, so
		// the short form always fits.
		tlvbytes = new byte[6-offset];
		tlvbytes[0] = TAG_INTEGER;
		tlvbytes[1] = (byte)(4 - offset);
		System.arraycopy(iValue, offset, tlvbytes, 2, 4-offset);
		}
		
		return tlvbytes;
		
	}
	
	public byte[] wrapSequence(byte[] aValue){
		return wrapTlv(TAG_SEQUENCE, aValue);
	}
	
	public byte[] wrapSet(byte[] aValue){
		return wrapTlv(TAG_SET, aValue);
	}
	
	/**
	 * Adds aTag to 0xA0 to form a constructed context-specific tag with that number; for example,
	 * 1 gives 0xA1.
	 */
	public byte[] wrapContext0(byte[] aValue, byte aTag){
		return wrapTlv((byte)(TAG_CONTEXT_0 + aTag), aValue);
	}
	
	/**
	 * XORs 0x80 into aTag, giving a primitive context-specific tag; aTag 2 gives 0x82.
	 */
	public byte[] wrapContextSpecific(byte[] aValue, byte aTag){
		return wrapTlv((byte)(0x80 ^ aTag), aValue);
	}
	
	/**
	 * Accepts only the exact form 01 01 xx, so headerLength always comes out as 3. The decoded
	 * truth value is stored in the constructed field and is false only for 00.
	 */
	public TlvInfo decodeBoolean(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber = new TlvInfo();
		int offset = aValueOffset;

		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_BOOLEAN) throw new CryptoException(BaseRequestContext.decodeText(""));
		if(aValue[offset++] != 0x01) throw new CryptoException(PayloadRecord.decodeText(""));
		if(aValue[offset++] == 0x00) bber.constructed = false; else bber.constructed = true;
		
		bber.headerLength = offset - aValueOffset;
		
		return bber;
	}	
	
	public TlvInfo decodeInteger(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;

		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_INTEGER) throw new CryptoException(PayloadRecord.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		offset += bber.headerLength;

		bber.value = new byte[bber.valueLength];
		System.arraycopy(aValue, offset, bber.value, 0, bber.valueLength);
		
		// Folds the content bytes big-endian into tagNumber while advancing offset, so 02 02 04 00
		// gives 0x04<<8 = 1024 and headerLength 4 for the whole item. value also keeps the raw
		// bytes. A four-byte value whose first byte is 0x80 or more gives a negative int.
		for(int i=1;i<=bber.valueLength;i++)
			bber.tagNumber += toUnsigned(aValue[offset++]) << ((bber.valueLength - i) * 8);
		
		bber.headerLength = offset - aValueOffset;
	
		return bber;
		
	}
	
	public TlvInfo decodeBitString(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;

		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_BIT_STRING) throw new CryptoException(BaseRequestContext.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		offset += bber.headerLength;
		
		// first content byte holds the number of unused bits
		if(bber.valueLength < 1) throw new CryptoException(BaseRequestContext.decodeText(""));
		// The unused-bit count goes to extra and is removed from valueLength, so value holds only
		// the bit bytes. For 03 03 00 AB CD, extra is 0, value is AB CD and headerLength is 5.
		bber.extra = aValue[offset++];
		bber.valueLength--;

		bber.value = new byte[bber.valueLength];
		System.arraycopy(aValue, offset, bber.value, 0, bber.valueLength);
		
		bber.headerLength = offset + bber.valueLength - aValueOffset;

		return bber;
		
	}
	
	/**
	 * Returns a copy of the contents in value. headerLength spans tag, length and contents, so 04
	 * 03 01 02 03 gives 5.
	 */
	public TlvInfo decodeOctetString(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		
		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_OCTET_STRING) throw new CryptoException(BaseRequestContext.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		offset += bber.headerLength;
	
		bber.value = new byte[bber.valueLength];
		System.arraycopy(aValue, offset, bber.value, 0, bber.valueLength);
		
		bber.headerLength = offset + bber.valueLength - aValueOffset;

		return bber;
		
	}
	
	/**
	 * Returns the encoded OID contents as raw bytes without decoding them into arcs; callers
	 * compare them byte by byte.
	 */
	public TlvInfo decodeOid(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		
		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_OID) throw new CryptoException(PayloadRecord.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		offset += bber.headerLength;
		
		bber.value = new byte[bber.valueLength];
		System.arraycopy(aValue, offset, bber.value, 0, bber.valueLength);
		
		bber.headerLength = offset + bber.valueLength - aValueOffset;

		return bber;
	}
	
	/**
	 * Returns the string's raw bytes in value, not a decoded String.
	 */
	public TlvInfo decodeIa5String(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		
		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_IA5_STRING) throw new CryptoException(PayloadRecord.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		offset += bber.headerLength;
		
		bber.value = new byte[bber.valueLength];
		System.arraycopy(aValue, offset, bber.value, 0, bber.valueLength);
		
		bber.headerLength = offset + bber.valueLength - aValueOffset;

		return bber;
	}
	
	// Only the tag and length are consumed; headerLength excludes the contents.
	public TlvInfo decodeSequence(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		
		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_SEQUENCE) throw new CryptoException(PayloadRecord.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		// Adds the tag byte to the count of length bytes. So 30 82 01 2C gives headerLength 4 and
		// valueLength 300, and the next read at aValueOffset + 4 is the first child.
		bber.headerLength++;

		return bber;
		
	}
		
	/**
	 * Same as decodeSequence but for tag 0x31: headerLength covers only tag and length.
	 */
	public TlvInfo decodeSet(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		
		checkTlv(aValue, offset);
		if(aValue[offset++] != TAG_SET) throw new CryptoException(BaseRequestContext.decodeText(""));
		
		bber = decodeLength(aValue, offset);
		bber.headerLength++;

		return bber;
		
	}
	
	public TlvInfo decodeContextSpecific(byte[] aValue, int aValueOffset) throws CryptoException{

		TlvInfo bber;
		int offset = aValueOffset;
		int tag;
		
		checkTlv(aValue, offset);
		tag = toUnsigned(aValue[offset++]);
		
		// Bits 7-6 must be 10, the context-specific class. Bit 5 then tells primitive (100xxxxx,
		// minus 0x80) from constructed (101xxxxx, minus 0xA0), leaving the tag number in flags.
		// For 0xA1, 0xA1>>>6 is 2 and 0xA1>>>5 is 5, so flags is 1.
		if(tag >>> 6 != 2 ) throw new CryptoException(BaseRequestContext.decodeText(""));
		if(tag >>> 5 == 4 ) tag = tag - 0x80; else tag = tag - 0xA0;

		bber = decodeLength(aValue, offset);
		bber.headerLength++;

		bber.flags = tag;

		return bber;
		
	}
	
	/**
	 * Every decoder calls this before reading. The array must hold, from aOffset, a tag and first
	 * length byte, then every length byte that the first one announces, then the declared
	 * contents; otherwise a CryptoException is thrown before any read can run past the end. For
	 * example, 04 03 01 02 03 in a 5-byte array passes, since 3 ≤ 5 - 0 - 1 - 1.
	 */
	private void checkTlv(byte[] aValue, int aOffset) throws CryptoException {
		if(aValue == null || aOffset < 0 || aOffset > aValue.length - 2) throw new CryptoException(PayloadRecord.decodeText(""));
		int first = toUnsigned(aValue[aOffset + 1]);
		// Counts length bytes the same way decodeLength reads them, so the decodeLength call below
		// stays within the array.
		int lengthBytes = first < 0x80 ? 1 : (first == 0x81 ? 2 : 3);
		if(lengthBytes > aValue.length - aOffset - 1) throw new CryptoException(PayloadRecord.decodeText(""));
		TlvInfo length = decodeLength(aValue, aOffset + 1);
		if(length.valueLength < 0 || length.valueLength > aValue.length - aOffset - 1 - length.headerLength) throw new CryptoException(PayloadRecord.decodeText(""));
	}
	
	/**
	 * Masks the sign-extended byte to 0..255, so (byte)0x81 gives 129 rather than -127.
	 */
	public int toUnsigned(byte i) {
        return (int) (i) & 0xff;
    }
	
}
