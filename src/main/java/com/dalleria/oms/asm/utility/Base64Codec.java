package com.dalleria.oms.asm.utility;

import com.dalleria.oms.asm.storage.ConfigDb;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding helpers.
 */
public class Base64Codec{

	/*
	 * Option flags
	 */
	public static final int noOptions = 0;
	
	public static final int encodeMode = 1;
	
	public static final int noPadding = 2;
	
	public static final int useCrlf = 4;
	
	public static final int dontBreakLines = 8;	
	
	public static final int urlSafe = 16;	

	private Base64Codec() {
	}
	
	/**
	 * Decodes the Base64 input with the given decoder parameters.
	 * 
	 * @param input
	 * @param flags option flags
	 * @return byte array of decoded data
	 */		
	public static byte[] decode(byte[] input, int flags){
		return decode(input, 0, input.length, flags);
	}
	
	
	
	/**
	 * Decodes the Base64 input with the given decoder parameters.
	 * 
	 * @param input
	 * @param offset input offset to start decoding
	 * @param len input length of decoded data
	 * @param flags option flags
	 * @return byte array of decoded data
	 */		
	public static byte[] decode(final byte[] input, final int offset, final int len, final int flags){
		// Allocate space for the most data the input could represent.
		// (It could contain less if it contains whitespace, etc.)
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

		if( !decoder.process(input,offset, len, true) ){
			throw new IllegalArgumentException(CryptoBox.xorDecode(""));
		}

		if( decoder.position == decoder.buffer.length ){
			return decoder.buffer;
		} else{
			byte[] b = new byte[decoder.position];
			System.arraycopy(decoder.buffer, 0, b, 0, decoder.position);

			return b;
		}		
	}

	/**
	 * Decodes the Base64 input with the given decoder parameters.
	 * Calls  decode(byte[] input, int flags).
	 * 
	 * @param input
	 * @param flags option flags
	 * @return byte array of decoded data
	 */	
	public static byte[] decode(final String input, final int flags){
		return decode(input.getBytes(), flags);
	}
	
	
	/**
	 * Encodes the input to Base64.
	 * Calls encode(input, 0, input.length, flags).
	 * 
	 * @param input
	 * @param flags option flags
	 * @return byte array of encoded data
	 */	
	public static byte[] encode(byte[] input, int flags){
		return encode(input, 0, input.length, flags);
	}
	
	
	
	/**
	 * Encodes the input to Base64.
	 * 
	 * @param input
	 * @param offset input offset to start encoding
	 * @param len input length of encoded data
	 * @param flags option flags
	 * @return byte array of encoded data
	 */		
	public static byte[] encode(byte[] input, int offset, int len, int flags){
		Base64Encoder encoder =
			new Base64Encoder(flags, null);
		
		// Compute the size of the result without line breaks.
		int output_length = len/3*4;
		if (encoder.padding) {
			if( len%3 > 0 )
				output_length += 4;
		} else {
			switch( len%3 ){
			case 1:
				output_length += 2;
				break;
			case 2:
				output_length += 3;
				break;
			}
		}

		// One line break for every 57 input bytes.
		if( encoder.breakLines && len > 0 ){
			int lineLength = (len-1)/57 + 1;
			int newLinesSize = ( !encoder.useCrlf ) ? 1 : 2;
			output_length += lineLength * newLinesSize;
		}

		encoder.buffer = new byte[output_length];

		encoder.process(input, offset, len, true);

		assert encoder.position  == output_length;
		return encoder.buffer;		
	}
	

	/**
	 * Encodes the input to Base64. Calls encode().
	 *
	 * @param input
	 * @param flags option flags
	 * @return String representing the Base64 encoded contents.
	 */	
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), ConfigDb.decodeString(""));
		} catch (UnsupportedEncodingException uue) {
			throw new AssertionError(uue);
		}
	}

	
	/**
	 * Encodes the input to Base64. Calls encode().
	 *
	 * @param input
	 * @param offset input offset to start encoding
	 * @param len input length of encoded data
	 * @param flags option flags
	 * @return String representing the Base64 encoded contents.
	 */	
	public static String encodeToString(byte[] input, int offset, int len, int flags) {
		try {
			return new String(encode(input, offset, len, flags), ConfigDb.decodeString(""));
		} catch (UnsupportedEncodingException uue) {
			throw new AssertionError(uue);
		}
	}	

}
