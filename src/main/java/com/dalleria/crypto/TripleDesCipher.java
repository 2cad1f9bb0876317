/*
 * Triple-DES CBC decryption through KSNative, which writes into a buffer sized like the input and
 * returns the output length or a negative error code.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class TripleDesCipher {
	public TripleDesCipher() {
		
	}

	public byte[] decryptCBC(byte[] input, byte[] iv, byte[] key) throws RSKSWException {
		byte[] buffer = new byte[input.length];

		int status = KSNative.getInstance().TDESCBCdecrypt(buffer, input, input.length, key, key.length, iv, iv.length);
		if( status < 0 ) {
			throw new RSKSWException(status);
		}

		byte[] result = new byte[status];
		System.arraycopy(buffer, 0, result, 0, status);
		return result;
	}
}
