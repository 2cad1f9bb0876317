/*
 * Checks inputs and passes symmetric encryption and decryption on. One-shot calls go to
 * CryptoFacade.symEncrypt and symDecrypt, and the Init, Update and Final calls go to the KSNative
 * singleton's seed_* functions. Update and Final take no key or iv, so the matching Init call must
 * come first. Every entry point except the two Final methods throws RSKSWException(-8002) when a
 * byte-array argument is null or empty.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class SeedCipher
{

	public static final short SEED_BLOCK_SIZE = 16;

	/**
	 * Differs from CBCEncryptPKCS only in the last argument it passes to symEncrypt: 1 instead of
	 * 4.
	 */
	public byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv)
		throws RSKSWException
	{

		if(data == null || data.length == 0)
			throw new RSKSWException(-8002);

		if(key == null || key.length == 0)
			throw new RSKSWException(-8002);

		if(iv == null || iv.length == 0)
			throw new RSKSWException(-8002);

		else
			return CryptoFacade.symEncrypt(data, iv, key, 2, 2, 1);
	}

	/**
	 * Mirrors CBCEncrypt through symDecrypt and differs from CBCDecryptPKCS only in passing 1
	 * instead of 4.
	 */
	public byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv)
			throws RSKSWException
	{

		if(data== null || data.length == 0)
			throw new RSKSWException(-8002);

		if(key == null || key.length == 0)
			throw new RSKSWException(-8002);

		if(iv == null || iv.length == 0)
			throw new RSKSWException(-8002);

		else
			return CryptoFacade.symDecrypt(data, iv, key, 2, 2, 1);
	}

	/**
	 * Passes 4, the same last argument the PKCS one-shot methods use, and returns KSNative's
	 * status code unchanged.
	 */
	public int CBCDecryptInit(byte key[], byte iv[])
			throws RSKSWException
	{
		if(key == null || key.length == 0)
			throw new RSKSWException(-8002);
		if(iv == null || iv.length == 0)
			throw new RSKSWException(-8002);
		KSNative ksNative = KSNative.getInstance();
		return ksNative.seed_decrypt_init(key, iv, 4);
	}

	public byte[] CBCDecryptPKCS(byte data[], byte key[], byte iv[])
			throws RSKSWException
	{
		if(data== null || data.length == 0)
			throw new RSKSWException(-8002);
		if(key== null || key.length == 0)
			throw new RSKSWException(-8002);
		if(iv== null || iv.length == 0)
			throw new RSKSWException(-8002);
		else
			return CryptoFacade.symDecrypt(data, iv, key, 2, 2, 4);
	}

	public int CBCEncryptInit(byte key[], byte iv[])
		throws RSKSWException
	{
		if(key== null || key.length == 0)
			throw new RSKSWException(-8002);
		if(iv== null || iv.length == 0)
			throw new RSKSWException(-8002);
		KSNative ksNative = KSNative.getInstance();
		return ksNative.seed_encrypt_init(key, iv, 4);
	}

	/**
	 * Only input is checked here; output and length go to KSNative exactly as given.
	 */
	public int CBCEncryptUpdate(byte output[], byte input[], int length)
		throws RSKSWException
	{
		if(input== null || input.length == 0)
			throw new RSKSWException(-8002);
		else
			return KSNative.getInstance().seed_encrypt_update(output, input, length);
	}

	/**
	 * Does no validation and returns KSNative's result directly.
	 */
	public int CBCDecryptFinal(byte output[])
	{
		return KSNative.getInstance().seed_decrypt_final(output);
	}

	public byte[] CBCEncryptPKCS(byte data[], byte key[], byte iv[])
			throws RSKSWException
	{
		if(data== null || data.length == 0)
			throw new RSKSWException(-8002);
		if(key== null || key.length == 0)
			throw new RSKSWException(-8002);
		if(iv== null || iv.length == 0)
			throw new RSKSWException(-8002);
		else
			return CryptoFacade.symEncrypt(data, iv, key, 2, 2, 4);
	}

	/**
	 * As with CBCEncryptUpdate, output and length are not checked before the native call.
	 */
	public int CBCDecryptUpdate(byte output[], byte input[], int length)
			throws RSKSWException
	{
		if(input== null || input.length == 0)
			throw new RSKSWException(-8002);
		else
			return KSNative.getInstance().seed_decrypt_update(output, input, length);
	}

	/**
	 * Does no validation and returns KSNative's result directly.
	 */
	public int CBCEncryptFinal(byte output[])
	{
		return KSNative.getInstance().seed_encrypt_final(output);
	}
}
