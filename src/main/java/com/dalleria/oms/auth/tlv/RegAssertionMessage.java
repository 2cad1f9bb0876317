/*
 * Reads and writes a TLV registration response with outer tag 13826 and a 2-byte status element
 * (10248). When the status is 0, an assertion element (10255) follows, then an optional extension
 * element (10241). In parse, a nonzero status returns at once with only the status set. Otherwise
 * the assertion bytes are copied, decoded by RegAssertionDecoder, and kept both decoded and raw.
 * encode uses the same layout: encodedLength sizes the buffer from assertion.calcTLVSize after
 * checkFields passes. matches compares status, assertion and extension.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.command.Request;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

import etri.fido.auth.assertion.RegAssertion;
import etri.fido.auth.assertion.RegAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.Arrays;

import setting.RaonLog;

public class RegAssertionMessage {
    private static final String logTag = "";
    
    /**
     * Null means the extension element is absent, and encoding then leaves it out.
     */
    private byte[] extension; // optional
    private RegAssertion assertion;
    /**
     * The exact assertion bytes as received by parse. encode does not use them; it re-encodes the
     * decoded assertion instead.
     */
    private byte[] rawAssertion;
    /**
     * Boxed so that checkFields can report a missing status; 0 means success and selects the full
     * layout.
     */
    private Short status;

    public static RegAssertionMessage parse(byte[] input) throws AuthException {
    	try {
	        RegAssertionMessage parsed = new RegAssertionMessage();
	        
	        if (input == null){
	            RaonLog.e(logTag, Request.decodeString(""));
	            throw new AuthException();
	        }
	        
	        if (TLVHelper.getTag(input, 0) != 13826) {
	            RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        
	        if (TLVHelper.getLength(input, 2) + 4 != input.length){
	            RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        
	        if (TLVHelper.getTag(input, 4) != 10248){
	            
	            RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        
	        // The status element must declare exactly 2 bytes, so the status value always sits at
	        // offset 8.
	        int length = TLVHelper.getLength(input, 6);
	        if (length != 2){
	            RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        
	        int status_loc = 8;
	        
	        short stat_short = 0;
	        stat_short = TLVHelper.getShortValue(input, status_loc);
	        
	        parsed.setStatus(Short.valueOf(stat_short));
	        
	        // A nonzero status ends parsing here and the rest of the buffer is not examined, so
	        // assertion, raw bytes and extension stay null.
	        if (stat_short != 0) {
	            return parsed;
	        }
	        
	        int next_tlv_loc = status_loc + length;
	        if (TLVHelper.getTag(input, next_tlv_loc) != 10255) {
	        	RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        
	        // The assertion length comes from its header, and exactly that many bytes are copied
	        // out for decoding and for rawAssertion.
	        short assertion_length = TLVHelper.getLength(input, next_tlv_loc + 2);
	        byte[] assertion = ByteHelper
	                .copyByteArray(input, next_tlv_loc + 4,
	                        assertion_length);
	        parsed.setAssertion(new RegAssertionDecoder().decode(assertion));
	        parsed.setRawAssertion(assertion);
	        // Advances by the copied length, i.e. past the header and the assertion value.
	        next_tlv_loc += 4 + assertion.length;
	        
	        //extension
	        if(next_tlv_loc < input.length) {
	            // An extension is expected only when bytes remain after the assertion, and any
	            // other tag in that position is rejected.
	            if (TLVHelper.getTag(input, next_tlv_loc) != 10241) {
	                RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	                throw new AuthException(
	                    Request.decodeString(""));
	            }
	            
	            short extension_length = TLVHelper.getLength(input, next_tlv_loc + 2);
	            parsed.setExtension(TLVHelper.getValue(input, next_tlv_loc + 4, extension_length));
	            next_tlv_loc += 4 + extension_length;
	        }
	        
	        // After the optional extension, the offset must land exactly on the buffer end.
	        if (next_tlv_loc != input.length) {
	            RaonLog.e(logTag, BaseRequestContext.decodeString(""));
	            throw new AuthException(Request.decodeString(""));
	        }
	        return parsed;
    	} catch (IndexOutOfBoundsException e) {
    		RaonLog.e(logTag, BaseRequestContext.decodeString(""));
    		throw new AuthException(Request.decodeString(""));
    	}
    }

    /**
     * Adds the outer header (4) and the status element (4 + 2). An error response is therefore 10
     * bytes. With status 0, an assertion whose calcTLVSize is 100 and an 8-byte extension, the
     * total is 4 + 6 + 104 + 12 = 126.
     */
    private short encodedLength() throws AuthException {
    	try {
    		checkFields();
    	} catch (AuthException e) {
    		throw e;
    	}
        short len = 4;
        len += 4 + 2;
        
        if (this.status != 0) {
            return len;
        }
        len += 4 + this.assertion.calcTLVSize();
        if(extension != null) {
        	len += 4 + this.extension.length;
        }
        return len;
    }

    /**
     * A null status always throws. A nonzero status needs nothing else. Status 0 additionally
     * requires a decoded assertion, and the extension is never required.
     */
    boolean checkFields() throws AuthException {
    	if (status == null) {
    		RaonLog.e(logTag, Request.decodeString(""));
    		throw new AuthException(BaseRequestContext.decodeString(""));
    	} else if (status != 0) {
    		return true;
    	} else if (assertion == null) {
    		RaonLog.e(logTag, Request.decodeString(""));
    		throw new AuthException(BaseRequestContext.decodeString(""));
    	}
    	return true;
    }
    
    public byte[] encode() throws AuthException {
    	try {
	        // Sizing also runs checkFields, so a response with status 0 and no assertion fails
	        // before any allocation.
	        short packet_size = this.encodedLength();
	        byte buf[] = new byte[packet_size];
	        int offset = 0;
	        TLVHelper.setTag((short) 13826, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) (packet_size - 4),
	                buf, offset);
	        offset += 2;
	        
	        TLVHelper.setTag((short) 10248, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) 2, buf, offset);
	        offset += 2;
	        // The Short status is unboxed here; checkFields has already rejected null.
	        TLVHelper.setShortValue(this.status, buf, offset);
	        offset += 2;
	        
	        // Error responses stop after the status element, matching the early return in
	        // encodedLength and in parse.
	        if (status != 0){
	            return buf;
	        }
	        
	        // The value is whatever assertion.encode() produces. If its length differs from
	        // calcTLVSize, the final offset check fails.
	        byte[] assertion_bytes = this.assertion.encode();
	        TLVHelper.setTag((short) 10255, buf, offset);
	        offset += 2;
	        TLVHelper.setLength((short) assertion_bytes.length, buf, offset);
	        offset += 2;
	        TLVHelper.setValue(assertion_bytes, buf, offset);
	        offset += assertion_bytes.length;
	        
	        if(extension != null) {
		        TLVHelper.setTag((short) 10241, buf, offset);
		        offset += 2;
		        TLVHelper.setLength((short) extension.length, buf, offset);
		        offset += 2;
		        TLVHelper.setValue(extension,buf, offset);
		        offset += extension.length;
	        }
	        
	        // Confirms that the bytes written match the size computed by encodedLength.
	        if (offset != packet_size) {
	            RaonLog.e(logTag, Request.decodeString(""));
	            throw new AuthException(BaseRequestContext.decodeString(""));
	        }
	        return buf;
    	} catch (IndexOutOfBoundsException e) {
    		RaonLog.e(logTag, Request.decodeString(""));
    		throw new AuthException(BaseRequestContext.decodeString(""));
    	}
    }

	/**
	 * Compares status and extension through FIDODebug.equal and the assertion through its own
	 * equal method. Two null assertions count as matching, and rawAssertion is not compared.
	 */
	public boolean matches(RegAssertionMessage arg) {
		if (arg == null)
			return false;
		
		if (!FIDODebug.equal(this.status, arg.getStatus())) {
			return false;
		}
		
		if (this.assertion == null) {
			if (arg.getAssertion() != null) {
				return false;
			}
		} else if (!this.assertion.equal(arg.getAssertion())) {
			return false;
		}
		if (!FIDODebug.equal(this.extension, arg.getExtension()))
		    return false;

		return true;
	}
    
	/**
	 * The getters return stored references directly; arrays are not copied.
	 */
	public byte[] getExtension() {
		return extension;
	}

	public RegAssertion getAssertion() {
		return assertion;
	}
	
	public byte[] getRawAssertion() {
		return rawAssertion;
	}

	public Short getStatus() {
		return status;
	}
	
	public void setExtension(byte[] extension) {
		this.extension = extension;
	}

	public void setAssertion(RegAssertion assertion) {
		this.assertion = assertion;
	}
	
    public void setRawAssertion(byte[] rawAssertion) {
		this.rawAssertion = rawAssertion;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Concatenates status, the assertion's own toString, and the extension and raw bytes as
		// rendered by Arrays.toString.
		return BaseRequestContext.decodeString("")+status+Request.decodeString("")+assertion
				+BaseRequestContext.decodeString("")+Arrays.toString(extension)
				+Request.decodeString("")
				+Arrays.toString(rawAssertion)
				+BaseRequestContext.decodeString("");
	}
	
}
