/*
 * Wraps a JCA HMAC-SHA1 Mac. Callers construct it, call init with a key unless a keyed constructor
 * already did, feed data with update, then call doFinal for the tag. Mac.doFinal returns the Mac
 * to its keyed state, so one instance can compute several tags with the same key.
 */
package dravetra.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1 {
	/**
	 * Length in bytes of an HMAC-SHA1 tag.
	 */
	public static final int BLOCK_SIZE = 20;

	private Mac mac;

	public HmacSha1() throws NoSuchAlgorithmException {
		// The Mac is unkeyed here, and update or doFinal before init throws IllegalStateException.
		this.mac = Mac.getInstance("hmacSha1");
	}

	public HmacSha1(byte[] key) throws NoSuchAlgorithmException, IllegalArgumentException {
		this(key, 0, (key == null) ? 0 : key.length);
	}

	public HmacSha1(byte[] key, int offset, int length) throws NoSuchAlgorithmException, IllegalArgumentException {
		this();
		init(key, offset, length);
	}

	public byte[] doFinal() {
		return mac.doFinal();
	}

	public byte[] doFinal(byte[] m) {
		return mac.doFinal(m);
	}

	public void init(byte[] key) throws IllegalArgumentException {
		init(key, 0, (key == null) ? 0 : key.length);
	}

	public void init(byte[] key, int offset, int length) throws IllegalArgumentException {
		// Any failure, such as a null or empty key or a range outside the array, becomes an
		// IllegalArgumentException with a fixed message.
		try {
			mac.init(new SecretKeySpec(key, offset, length, "RAW"));
		} catch (Exception e) {
			throw new IllegalArgumentException("hmacsha1 key");
		}
	}

	public void reset() {
		mac.reset();
	}

	public void update(byte input) {
		mac.update(input);
	}

	public void update(byte[] input) {
		mac.update(input);
	}

	public void update(byte[] input, int offset, int length) {
		mac.update(input, offset, length);
	}

}
