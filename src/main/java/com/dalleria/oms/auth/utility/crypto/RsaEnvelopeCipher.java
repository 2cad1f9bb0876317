/*
 * Builds a buffer from a 20-byte seed, 16-byte pv and iv values and the message, then passes it
 * with the key to AesEncryptor, which returns a string. decrypt Base64-decodes its input, decrypts
 * it with AesCipher using the pv and iv from this instance's latest encrypt call, and strips
 * trailing padding.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64Codec;

import com.dalleria.oms.asm.context.FailAuthContext;

import java.io.IOException;

public class RsaEnvelopeCipher 
{
	public byte[] seed;
	/**
	 * Raw key bytes, either read from a file or taken from the caller, and given to AesEncryptor
	 * unchanged.
	 */
	public byte[] key = null;
	
	/**
	 * Set again by each encrypt call; decrypt uses these values, so it matches the latest encrypt
	 * on this object.
	 */
	private byte[] iv = null;
	private byte[] pv = null;
	
	
	public RsaEnvelopeCipher(String keyFile) throws IOException
	{
		key = FileUtil.readFile(keyFile);
	}
	
	public RsaEnvelopeCipher(byte[] keyData) throws IOException
	{
		key = keyData;
	}
	
	public String encrypt(byte[] msgb) throws IOException, CryptoException
	{
		return encrypt(msgb, null);
	}
	
	public String encrypt(byte[] msgb, byte[] seedb) throws IOException, CryptoException
	{
		
		if (msgb == null)
			throw new CryptoException(FailAuthContext.decodeString(""));
		// The buffer layout gives the seed exactly 20 bytes, so any other length is rejected.
		if (seedb != null && seedb.length != 20)
			throw new CryptoException(CryptoBox.xorDecode(""));
		
		KeyStreamGenerator keyGen = new KeyStreamGenerator();
		
		iv = keyGen.generate(16);
		pv = keyGen.generate(16);
		
		if (seedb == null)
			seed = keyGen.generate(20);
		else
		{
			// The caller's seed is copied, so changing it afterwards does not affect the public
			// seed field.
			seed = new byte[seedb.length];
			System.arraycopy(seedb, 0, seed, 0, seedb.length);
		}
	
		// layout: seed (20) | pv (16) | iv (16) | message
		byte[] encryptb = new byte[20 + 16 + 16 + msgb.length];
		
		System.arraycopy(seed, 0, encryptb, 0, 20);
		System.arraycopy(pv, 0, encryptb, 20, 16);
		System.arraycopy(iv, 0, encryptb, 20 + 16, 16);
		System.arraycopy(msgb, 0, encryptb, 20 + 16 + 16, msgb.length);

		AesEncryptor encryptor = new AesEncryptor();
		
		
		return encryptor.encrypt(encryptb, key);
	}
	
	public byte[] decrypt(byte[] cipher_text) throws CryptoException
	{
		
		byte[] e = Base64Codec.decode(cipher_text, Base64Codec.noOptions);
		
		AesCipher cipher = new AesCipher();
		e = cipher.decrypt(e, pv, iv);
		
		// The last plaintext byte is the padding count; a 48-byte plaintext ending in 0x04 yields
		// 44 bytes.
		byte padlen = e[e.length - 1];
		
		if (padlen > 16)
			throw new CryptoException(FailAuthContext.decodeString(""));
		
		byte[] output = new byte[e.length - padlen];
		System.arraycopy(e, 0, output, 0, e.length - padlen);
		
		return output;
	}

}
