/*
 * Reads and writes a nested TLV message in which each element has a 2-byte tag and a 2-byte length
 * before its value. The outer tag 13316 wraps, in this order, a one-byte mode element (10253), an
 * optional element (10244), a required data element (11785) and a trailer element (10245). parse
 * walks the input with a running offset, checks each header, and fills a new instance through the
 * setters. Any read past the buffer becomes an AuthException. encode writes the same layout into a
 * buffer sized by encodedLength, which first requires checkFields to pass.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.storage.PayloadRecord;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

import security.strings.format.MessageText;

import setting.RaonLog;

public class KeyAuthMessage {
	private static final String logTag = "";
	
	/**
	 * Value of the optional 10244 element; null means absent, and encodedLength and encode then
	 * leave out its header too.
	 */
	private byte[] optionalData;
    /**
     * Boxed so that checkFields can detect an unset mode as null.
     */
    private Byte mode; // mode 1 byte
    private byte[] dataBlock;
    private byte[] trailer;
	
    public static KeyAuthMessage parse(byte[] input) throws AuthException{
		try {
	        KeyAuthMessage parsed = new KeyAuthMessage();
	        
	        if (input == null) {
	            RaonLog.e(logTag, PayloadRecord.decodeString(""));
	            throw new AuthException();
	        }
	        
	        // check whether TAG value is matched.
	        if (TLVHelper.getTag(input, 0) != 13316){
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        
	        // check whether LENGTH value is matched.
	        if (TLVHelper.getLength(input, 2) + 4 != input.length){
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        
	        if (TLVHelper.getTag(input, 4) != 10253){
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        
	        // The two bytes at offset 6 give the mode element's length, and only 1 is accepted, so
	        // the mode byte is always at offset 8 and the next element starts at 9.
	        int length = TLVHelper.getTag(input, 6);
	        if (length != 1){
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        int mode_loc = 8;
	        
	        parsed.setMode(Byte.valueOf(input[mode_loc]));
	        int next_tlv_loc = mode_loc + length;

	        // The optional element is consumed only when its tag appears here; otherwise the same
	        // tag value is checked as the data element tag below.
	        int tag = TLVHelper.getTag(input, next_tlv_loc);
	        if (tag == 10244) {
	            short tlv_length =
	                    TLVHelper.getTag(input, next_tlv_loc + 2);
	            parsed.setOptionalData(TLVHelper.getValue(input,
	                    next_tlv_loc + 4, tlv_length));
	            // Skip the 4-byte header plus the value; for example, a 6-byte optional value
	            // starting at 9 moves the offset to 19.
	            next_tlv_loc += 4 + tlv_length;
	            tag = TLVHelper.getTag(input, next_tlv_loc);
	        }

	        if (tag != 11785) {
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        
	        short tlv_length = 
	        	TLVHelper.getTag(input, next_tlv_loc + 2);
	        parsed.setDataBlock(TLVHelper.getValue(input, next_tlv_loc + 4, tlv_length));
	        
	        next_tlv_loc += 4 + tlv_length;
	        
	        tag = TLVHelper.getTag(input, next_tlv_loc);
	        if (tag != 10245){
	        	throw new AuthException();
	        } 
        
	        // The trailer header is read in two 2-byte steps, tag then length, before its value is
	        // copied.
	        next_tlv_loc += 2;
	        tlv_length = TLVHelper.getTag(input, next_tlv_loc);
	        next_tlv_loc += 2;
	        parsed.setTrailer(TLVHelper.getValue(input, next_tlv_loc, tlv_length));
	        next_tlv_loc += tlv_length;
	        
	        // The trailer must end exactly at the buffer end; bytes after it cause a rejection
	        // even though every element parsed.
	        if (next_tlv_loc != input.length) {
	            RaonLog.e(logTag, MessageText.decodeString(""));
	            throw new AuthException(PayloadRecord.decodeString(""));
	        }
	        return parsed;
		} catch (IndexOutOfBoundsException e) {
            // 잘못된 자리에 TAG 또는 LENGTH 값이 위치하여 버퍼를 overflow 하려는 시도가 있는 경우
	        RaonLog.e(logTag, MessageText.decodeString(""));
			throw new AuthException(PayloadRecord.decodeString(""));
		}
    }
	
    // use when encoding
    short encodedLength() throws AuthException {
    	try {
    		checkFields();
    	} catch (AuthException e) {
    		throw e;
    	}
        // Start with the outer header; the mode element adds 4 header bytes plus 1 value byte.
        short len = 4;
        len += (4 + 1);
        if (optionalData != null) {
            len += (4 + optionalData.length);
        }
        // Example with no optional data, a 10-byte dataBlock and a 3-byte trailer: 4 + 5 + 14 + 7
        // = 30 bytes in total.
        len += (4 + dataBlock.length);
        len += (4 + trailer.length);
        return len;
    }
    
    /**
     * Requires mode, dataBlock and trailer and throws on the first one that is null; optionalData
     * may stay null. It returns true otherwise.
     */
    boolean checkFields() throws AuthException {
        if (mode == null) {
            RaonLog.e(logTag, PayloadRecord.decodeString(""));
            throw new AuthException(MessageText.decodeString(""));
        }
     
        if (dataBlock == null) {
            RaonLog.e(logTag, PayloadRecord.decodeString(""));
            throw new AuthException(MessageText.decodeString(""));
        }
        
        if (trailer == null) {
            RaonLog.e(logTag, PayloadRecord.decodeString(""));
            throw new AuthException(MessageText.decodeString(""));
        }
        
        return true;
    }
    
    public byte[] encode() throws AuthException {
    	try {
	        // The size is computed first so that the buffer is allocated exactly, and the
	        // missing-field check runs before anything is written.
	        short packet_size = this.encodedLength();
	        byte buf[] = new byte[packet_size];
	        int offset = 0;
	        TLVHelper.setTag((short) 13316, buf, offset);
	        offset += 2;
	        // Written as the total minus the outer header, matching the check in parse (30 bytes
	        // gives 26).
	        TLVHelper.setLength((short) (packet_size - 4), buf, offset);
	        offset += 2;
	        
	        TLVHelper.setTag((short) 10253, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) 1, buf, offset);
	        offset += 2;
	        // Unboxing is safe to rely on here because checkFields has already rejected a null
	        // mode.
	        buf[offset] = mode;
	        offset++;
	        
	        if (optionalData != null) {
	            TLVHelper.setTag((short) 10244, buf, offset);
	            offset += 2;
	            TLVHelper.setLength((short) optionalData.length, buf, offset);
	            offset += 2;
	            TLVHelper.setValue(optionalData, buf, offset);
	            offset += optionalData.length;
	        }
	        
	        TLVHelper.setTag((short) 11785, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) dataBlock.length, buf, offset);
	        offset += 2;
	        TLVHelper.setValue(dataBlock, buf, offset);
	        offset += dataBlock.length;
	        
	        TLVHelper.setTag((short) 10245, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) trailer.length, buf, offset);
	        offset += 2;
	        TLVHelper.setValue(trailer, buf, offset);
	        offset += trailer.length;
	        
	        // Confirms that the bytes written match the size computed by encodedLength.
	        if (offset != packet_size) {
	            RaonLog.e(logTag, PayloadRecord.decodeString(""));
	            throw new AuthException(MessageText.decodeString(""));
	        }
	        return buf;
    	} catch (IndexOutOfBoundsException e) {
		    RaonLog.e(logTag, PayloadRecord.decodeString(""));
		    throw new AuthException(MessageText.decodeString(""));
    	}
    }
	
	/**
	 * The getters return the stored arrays themselves, so changes made by a caller affect this
	 * message.
	 */
	public byte[] getOptionalData() {
		return optionalData;
	}

	public Byte getMode() {
		return mode;
	}

	public byte[] getDataBlock() {
		return dataBlock;
	}

	public byte[] getTrailer() {
		return trailer;
	}
	
	public void setOptionalData(byte[] optionalData) {
		this.optionalData = optionalData;
	}
	
	public void setMode(Byte authType) {
		this.mode = authType;
	}

	public void setDataBlock(byte[] dataBlock) {
		this.dataBlock = dataBlock;
	}

	public void setTrailer(byte[] trailer) {
		this.trailer = trailer;
	}

	@Override
	public String toString() {
		// Joins mode with the array contents rendered by Arrays.toString; null arrays appear as
		// "null".
		return MessageText.decodeString("")+mode
				+PayloadRecord.decodeString("")
				+Arrays.toString(optionalData)+MessageText.decodeString("")
				+Arrays.toString(dataBlock)+PayloadRecord.decodeString("")
				+Arrays.toString(trailer)
				+MessageText.decodeString("");
	}
	
}
