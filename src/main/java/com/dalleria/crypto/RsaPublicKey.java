/*
 * Builds the int-word arrays n and e of an RSA public key from DER bytes. The key is an outer
 * SEQUENCE whose content must fill the input array exactly, followed by two INTEGERs. getParam
 * reads each INTEGER and converts it with OctetConverter.OS2IP. It also leaves the word count and
 * header size of that INTEGER in instance fields, which getKeyFromDer reads right after each call.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class RsaPublicKey {
	private int headerLength;
	private int wordCount;
	public int nWordSize;
	public int []n;
	public int []e;
	public static final int RSA_INT_SIZE = 64;

	public RsaPublicKey(byte[] publicKey) throws RSKSWException {
		getKeyFromDer(publicKey);
	}

	/**
	 * Preallocates n at 65 and e at 33 ints for callers that fill them directly; nWordSize stays
	 * 0.
	 */
	public RsaPublicKey() {
		this.n = new int[65];
		this.e = new int[33];
	}

	public void getKeyFromDer(byte[] publicKey) throws RSKSWException {
		int i;
		DerElement x;

		if (publicKey == null) {
			throw new RSKSWException(RSKSWException.decodeString(""));
		}

		i = 0;
		x = DerDecoder.dSEQUENCE(publicKey, i);
		i += x.ret;

		if (i + x.len != publicKey.length){
			throw new RSKSWException(RSKSWException.decodeString(""));
		}

		this.n = getParam(publicKey, i);
		// This must come before the e call, which overwrites wordCount.
		this.nWordSize = wordCount;

		i += headerLength;
		this.e = getParam(publicKey, i);
	}

	public int []getParam(byte[] publicKey, int i) throws RSKSWException {
		DerElement x;
		int len;
		int  startpos;

		x = DerDecoder.dINTEGER(publicKey, i);
		i += x.ret;
		startpos = i;

		len = 0;
		while(x.dest[len] == 0) {
			len++;
		}

		// Leading zero bytes are not counted: a 257-byte INTEGER with one zero byte gives
		// (256+3)/4 = 64 words, the most allowed, while 257 significant bytes would give 65 and
		// throw.
		wordCount = ( (x.len - len) + 3) / 4;
		if (wordCount > RSA_INT_SIZE ){
			throw new RSKSWException(RSKSWException.decodeString("") + wordCount);
		}

		headerLength = startpos - (i - x.ret);
		return OctetConverter.OS2IP(x.dest, len);
	}

	// XOR-decodes a string, alternating two keys starting from the last character
	public static String decodeString(String in) {
		int inputSize = in.length();
		char[] decString = new char[ inputSize ];
		int y0 = inputSize - 1;

		while( y0 >= 0 ) {
			decString[ y0 ] = (char) (0x62 ^ (int) in.charAt( y0 ));
			if( y0 - 1 < 0 ) {
				break;
			}
			decString[ y0 - 1 ] = (char) (0x1c ^ (int) in.charAt( y0 - 1 ));
			y0 -= 2;
		}

		return new String( decString );
	}

	public static String getString(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String keyName(String s) {
		return s;
	}

	public static String lookup(String s) {
		return s;
	}
}
