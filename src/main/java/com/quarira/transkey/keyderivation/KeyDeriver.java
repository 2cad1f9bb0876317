package com.quarira.transkey.keyderivation;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract key deriver. Each instance holds a cipher and a MAC with their keys,
 * either derived from a password or set from given keys.
 */
public abstract class KeyDeriver {
	/** Cipher of this deriver */
	protected Cipher cipher;
	
	/** Key for the cipher */
	protected SecretKeySpec cipherKey;
	
	/** MAC of this deriver */
	protected Mac mac;
	
	/** Key for the MAC */
	protected SecretKeySpec macKey;

	/**
	 * Create a new instance of the KeyDeriver. 
	 */
	public abstract KeyDeriver newInstance();

	/**
	 * @return the cost factor the keys were derived with, -1 if they were not
	 *         derived from a password.
	 */
	public abstract int getCostFactor();
	
	/**
	 * 
	 * @return the length of the key in bytes
	 */
	public abstract int getKeyLength();
	
	/**
	 * Generate a new cipher/MAC pair from the given password and parameters.
	 * costFactor should be between 1-31, giving 2^costFactor iterations, or at
	 * least 64, used as the iteration count itself.
	 */
	public abstract void initFromPassword(String password, int costFactor)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException;

	/**
	 * Generate a new cipher/MAC pair from stored keys.
	 * 
	 * @param cipherKey
	 *            the key for the cipher
	 * @param macKey
	 *            the key for the MAC
	 */
	public abstract void initFromKeys(SecretKeySpec cipherKey,
			SecretKeySpec macKey) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException;

	public abstract void initFromBytes(byte[] combinedKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException;
	
	/** 
	 * Returns the name of this KeyDeriver
	 */
	public abstract String getName();

	/**
	 * Returns whether this KeyDeriver is supported and ready to run on the caller's machine
	 */
	public abstract boolean isAvailable();	
}
