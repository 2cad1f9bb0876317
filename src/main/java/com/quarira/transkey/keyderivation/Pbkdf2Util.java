/*
 * Implements PBKDF2 on a javax.crypto Mac: pbkdf2 keys the named MAC with the password bytes and
 * passes it to pbkdf2Blocks, which fills the output block by block. xorChars is a separate helper
 * that flips bits of each character with an alternating mask.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmNamesAlt;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2Util {

	/**
	 * Computes the PBKDF2 blocks with the given initialised MAC and writes
	 * dkLen bytes into output.
	 */
	public static void pbkdf2Blocks(Mac mac, final byte[] salt,
			final int iterationCount, byte[] output, final int dkLen)
			throws GeneralSecurityException {

		final int macLength = mac.getMacLength();

		if (dkLen > (Math.pow(2, 32) - 1) * macLength) {
			throw new GeneralSecurityException(
					AlgorithmNamesAlt.decode(""));
		}

		byte[] u = new byte[macLength];
		byte[] t = new byte[macLength];
		byte[] array = new byte[salt.length + 4];
		int t_counter = 0;

		int outputOffset = 0;

		// For example, dkLen 40 with a 32-byte MAC gives 2 blocks, and only 40 - 32 = 8 bytes of
		// the last block are copied.
		final int blocksCount = (int) Math.ceil(((double) dkLen)
				/ ((double) macLength));
		final int outputInUltimateBlock = dkLen - (blocksCount - 1) * macLength;

		System.arraycopy(salt, 0, array, 0, salt.length);
		for (t_counter = 1; t_counter <= blocksCount; t_counter++) {

			// Appends the 1-based block index to the salt as a 4-byte big-endian integer, for
			// example 00 00 00 01 for the first block.
			array[salt.length + 0] = (byte) ((t_counter >> 24) & 0xff);
			array[salt.length + 1] = (byte) ((t_counter >> 16) & 0xff);
			array[salt.length + 2] = (byte) ((t_counter >> 8) & 0xff);
			array[salt.length + 3] = (byte) ((t_counter >> 0) & 0xff);

			mac.update(array);
			mac.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, macLength);

			// Each further iteration MACs the previous output and XORs it into t. With
			// iterationCount 1 the loop is skipped and t is just the first MAC.
			for (int i = 1; i < iterationCount; i++) {
				mac.update(u);
				mac.doFinal(u, 0);
				for (int k = 0; k < macLength; k++)
					t[k] ^= u[k];
			}

			System.arraycopy(t, 0, output, outputOffset,
					(t_counter == blocksCount) ? outputInUltimateBlock
							: macLength);
			outputOffset += macLength;
		}
	}

	/**
	 * Creates PBKDF2 key with specified algorithm.
	 */
	public static byte[] pbkdf2(String prf, byte[] password, byte[] salt,
			int iterationCount, int dkLen) throws GeneralSecurityException {
		Mac hmac = Mac.getInstance(prf);
		hmac.init(new SecretKeySpec(password, prf));
		byte[] result = new byte[dkLen];
		pbkdf2Blocks(hmac, salt, iterationCount, result, dkLen);
		return result;
	}


	public static String xorChars(String data){
		int len =  data.length();
		char[] out = new char[len];
		// Walks back from the last character, XORing it with 0x30 and the one before it with 0x0b,
		// so the mask pattern is anchored at the end of the string. Applying it twice restores the
		// input.
		for(int i = len-1; i >= 0; i-=2){
			out[i] = (char) (data.charAt(i)^0x30);
			if (i-1>=0) out[i-1] = (char) (data.charAt(i-1)^0x0b);
		}
		return new String(out);
	}
}
