/*
 * Holds a cipher and a MAC with their keys, set up from a password, from two ready keys, or from
 * one combined byte array. The password path runs PBKDF2 once with a single salt, producing 64
 * bytes. The first half becomes the cipher key and the second half the MAC key. Subclasses change
 * algorithms, salt and sizes by overriding the protected getters.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmNames;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key deriver that derives the cipher key and the MAC key from one PBKDF2
 * output.
 */
public class Pbkdf2KeyDeriver extends KeyDeriver {

	/**
	 * -1 means the keys did not come from a password; only a successful initFromPassword sets
	 * another value.
	 */
	protected int costFactor = -1;

	/**
	 * Default constructor. After construction, one of the init methods must
	 * be called.
	 */
	public Pbkdf2KeyDeriver() {
	}

	/**
	 * @return the cost factor the keys were derived with, -1 if they were not
	 *         derived from a password.
	 */
	public int getCostFactor() {
		return costFactor;
	}

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	public KeyDeriver newInstance() {
		return new Pbkdf2KeyDeriver();
	}

	public String getName() {
		return AlgorithmNames.decode("");
	}

	public boolean isAvailable() {
		// Creating the cipher here also stores it in the cipher field. Any exception, such as an
		// unknown algorithm, yields false.
		try {
			cipher = Cipher.getInstance(getCipherAlgorithm());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void initFromPassword(String inPassword, int inCostFactor)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// Both checks run before any field changes, so invalid input leaves the deriver as it was.
		if (inPassword.length() == 0) {
			throw new IllegalArgumentException(RecycleUtils.decode(""));
		}
		if (inCostFactor < 1 || (inCostFactor >= 32 && inCostFactor < 64)) {
			throw new IllegalArgumentException(
					AlgorithmNames.decode(""));
		}
		// Cost factor 12 gives 1 << 12 = 4096 iterations and 200 gives 200. Exactly 64 bytes are
		// derived and split below at the fixed offsets 0, 32 and 64.
		byte[] derivedKey = Pbkdf2Util.pbkdf2(getPrfAlgorithm(), inPassword.getBytes(RecycleUtils.decode("")),
				getSalt(), (inCostFactor < 64) ? (1 << inCostFactor)
						: inCostFactor, 64);
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(Utils.copyOfRange(derivedKey, 0, 32), getCipherKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(Utils.copyOfRange(derivedKey, 32, 64), getMacAlgorithm());
		costFactor = inCostFactor;
	}

	public void initFromKeys(SecretKeySpec inCipherKey, SecretKeySpec inMacKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = inCipherKey;
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = inMacKey;
		costFactor = -1;
	}

	protected String getPrfAlgorithm() {
		return RecycleUtils.decode("");
	}

	protected String getCipherKeyAlgorithm() {
		return AlgorithmNames.decode("");
	}

	protected int getCipherKeyBits() {
		return 256;
	}

	protected String getCipherAlgorithm() {
		return RecycleUtils.decode("");
	}

	protected String getMacAlgorithm() {
		return RecycleUtils.decode("");
	}

	public void initFromBytes(byte[] combinedKeys)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		int cipherLen = getCipherKeyBits() / 8;
		int macLen = getMacKeyBits() / 8;
		// The array must hold the cipher key bytes followed by the MAC key bytes, 32 + 32 = 64
		// with the defaults. A mismatch throws before any field changes.
		if (combinedKeys.length != cipherLen + macLen) {
			throw new InvalidKeySpecException(
					AlgorithmNames.decode(""));
		}
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(combinedKeys, 0, cipherLen, getCipherKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(combinedKeys, cipherLen, macLen, getMacAlgorithm());
		costFactor = -1;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	protected byte[] getSalt() {
		return new byte[] {};
	}

}
