/*
 * Holds a cipher and a MAC, each with its own key, set up by one of three init methods.
 * initFromPassword runs a separate PBKDF2 derivation per key with its own salt and length,
 * initFromKeys takes two ready keys, and initFromBytes takes both keys back to back in one array.
 * Each init method reads the protected getters, so subclasses change algorithms, sizes and salts
 * by overriding them.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.RecycleUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key deriver that derives the cipher key and the MAC key separately, each
 * with its own salt.
 */
public class IndependentKeyDeriver extends KeyDeriver {

	/**
	 * Stays -1 until initFromPassword succeeds; initFromKeys and initFromBytes set it back to -1.
	 */
	private int costFactor = -1;

	/**
	 * Default constructor. After construction, one of the init methods must
	 * be called.
	 */
	public IndependentKeyDeriver() {
	}

	/**
	 * @return the cost factor the keys were derived with, -1 if they were not
	 *         derived from a password.
	 */
	public int getCostFactor() {
		return costFactor;
	}

	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	public KeyDeriver newInstance() {
		return new IndependentKeyDeriver();
	}

	public String getName() {
		return RecycleUtils.decode("");
	}

	public boolean isAvailable() {
		try {
			cipher = Cipher.getInstance(getCipherAlgorithm());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static SecretKeySpec deriveKey(String inAlg, String inKeyAlg,
			String inPassword, byte[] inSalt, int inCostFactor, int inNumBits)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// Empty passwords are rejected, and a null one throws NullPointerException here. Cost
		// factors 1 to 31 are used as an exponent and 64 or more as the iteration count itself; 0,
		// negatives and 32 to 63 are rejected.
		if (inPassword.length() == 0) {
			throw new IllegalArgumentException(RecycleUtils.decode(""));
		}
		if (inCostFactor < 1 || (inCostFactor >= 32 && inCostFactor < 64))	{
			throw new IllegalArgumentException(RecycleUtils.decode(""));
		}
		// For example, cost factor 10 gives 1 << 10 = 1024 iterations and 100 gives 100. The
		// output is inNumBits / 8 bytes, which is 32 for 256 bits.
		byte[] derivedKey = Pbkdf2Util
				.pbkdf2(inAlg, inPassword.getBytes(RecycleUtils.decode("")), inSalt,
						(inCostFactor < 64) ? (1 << inCostFactor)
								: inCostFactor, inNumBits / 8);
        return new SecretKeySpec(derivedKey, inKeyAlg);
	}

	public void initFromPassword(String inPassword, int inCostFactor)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// The cipher is replaced before deriveKey validates anything. If derivation throws, the
		// cipher may already be new while the keys and costFactor keep their old values.
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = deriveKey(getPrfAlgorithm(), getCipherKeyAlgorithm(),
				inPassword, getCipherSalt(), inCostFactor, getCipherKeyBits());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = deriveKey(getPrfAlgorithm(), getMacAlgorithm(), inPassword,
				getMacSalt(), inCostFactor, getMacKeyBits());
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
		return RecycleUtils.decode("");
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
		// The length is checked before any field changes, so a wrong-sized array leaves the
		// deriver untouched. With the default sizes, bytes 0 to 31 become the cipher key and bytes
		// 32 to 63 the MAC key.
		if (combinedKeys.length != cipherLen + macLen) {
			throw new InvalidKeySpecException(RecycleUtils.decode(""));
		}
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(combinedKeys, 0, cipherLen,
				getCipherKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(combinedKeys, cipherLen, macLen,
				getMacAlgorithm());
		costFactor = -1;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	/**
	 * Both salts default to empty arrays; subclasses override them to give each key its own salt.
	 */
	protected byte[] getCipherSalt() {
		return new byte[] {};
	}

	protected byte[] getMacSalt() {
		return new byte[] {};
	}
}
