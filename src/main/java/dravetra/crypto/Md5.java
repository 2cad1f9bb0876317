/*
 * Wraps a JCA MD5 MessageDigest: update feeds bytes, and each digest call returns the hash and
 * resets for new input.
 */
package dravetra.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	/**
	 * Length in bytes of an MD5 digest.
	 */
	public static final int BLOCK_SIZE = 16;

	private MessageDigest messageDigest;

	public Md5() throws NoSuchAlgorithmException {
		this.messageDigest = MessageDigest.getInstance("md5");
	}

	/**
	 * Writes the hash into buf at offset and returns the byte count, 16; a len below that throws
	 * DigestException.
	 */
	public int digest(byte[] buf, int offset, int len) throws DigestException {
		return messageDigest.digest(buf, offset, len);
	}

	public byte[] digest() {
		return messageDigest.digest();
	}

	public byte[] digest(byte[] input) {
		return messageDigest.digest(input);
	}

	public void reset() {
		messageDigest.reset();
	}

	public void update(byte input) {
		messageDigest.update(input);
	}

	public void update(byte[] input) {
		messageDigest.update(input);
	}

	public void update(byte[] input, int offset, int len) {
		messageDigest.update(input, offset, len);
	}
}
