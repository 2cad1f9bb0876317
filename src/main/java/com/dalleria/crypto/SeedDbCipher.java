/*
 * Encrypts and decrypts byte arrays with SeedCipher in CBC mode. It adds 1 to 16 bytes of block
 * padding before encryption and strips it after decryption. When a caller passes neither an IV nor
 * a key, both come from hashing the two key-ID arrays with Sha1Hasher and keeping the first 16
 * bytes. Failures caught inside the padded helpers are printed and reach the public methods as
 * null, which they return. The class also keeps an Android Context for two private key derivations
 * from device values, plus a static XOR string decoder and identity string helpers.
 */
package com.dalleria.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalleria.ksw.RSKSWException;

public final class SeedDbCipher {
	Context context;
	private final int keySize = 16;
	private final int ivSize = 16;
	private final int hashSize = 20;

	public SeedDbCipher(Context arg) {
		this.context = arg;
	}

	public byte[] simpleEnc(byte[] enc) {
		return enc;
	}

	/**
	 * Decrypts with SeedCipher, then treats the last plaintext byte as the pad count and drops
	 * that many bytes; for example, a 32-byte result ending in 0x0C yields 20 bytes. A count above
	 * 16 only prints a message, and any exception yields null.
	 */
	private byte[] decryptPadded(byte[] encrypted, byte[] iv, byte[] key){
		byte[] decrypted = null;

		try {
			SeedCipher e = new SeedCipher();
			byte[] res = e.CBCDecrypt(encrypted, iv, key);
			int paddingByte = (int)res[res.length-1];
			if (paddingByte > 16)
			{
				System.out.println(CertificatePolicies.decodeString(""));
			}
			decrypted = new byte[res.length-paddingByte];
			System.arraycopy(res, 0, decrypted, 0, res.length-paddingByte);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return decrypted;
	}

	private byte[]  encryptPadded(byte[] decrypted, byte[] iv, byte[] key) {
		byte[] res = null;
		int psize = 0;
		int msize = decrypted.length;

		// Padding always adds 1 to 16 bytes, each holding the pad count: 20 bytes gets 12 bytes of
		// 0x0C for 32 in total, while 32 bytes, or an empty array, gets a full extra block of 16.
		if (msize % 16 == 0)
		{
			psize = 16;
		}
		else
		{
			psize = 16 - (msize % 16);
		}

		int size = msize + psize;
		byte[] encrypted = new byte[size];
		System.arraycopy(decrypted, 0, encrypted, 0, msize);
		for (int i=0; i<psize; i++){
			encrypted[msize + i] = (byte)psize;
		}

		try {
			SeedCipher e = new SeedCipher();
			res = e.CBCEncrypt(encrypted, iv, key);
		} catch (RSKSWException ex) {
			ex.printStackTrace();
		}
		return res;
	}

	/**
	 * The key is the first 16 of the 20 bytes Sha1Hasher returns for val; KSH_makeIvDB does the
	 * same with keyID for the IV.
	 */
	public byte[] KSH_makeKeyDB(byte[] val) throws RSKSWException {
		byte[] digest = new byte[hashSize];
		byte[] mkdb = new byte[keySize];
		Sha1Hasher md = new Sha1Hasher();

		try {
			digest = md.digest(val);
		} catch (RSKSWException e) {
			throw e;
		}
		System.arraycopy(digest, 0, mkdb, 0, keySize);
		return mkdb;
	}
    
	public byte[] KSH_makeIvDB(byte[] keyID) throws RSKSWException {
		byte[] digest = new byte[hashSize];
		byte[] midb = new byte[ivSize];
		Sha1Hasher md = new Sha1Hasher();
		try {
			digest = md.digest(keyID);
		} catch (RSKSWException e) {
			throw e;
		}
		System.arraycopy(digest, 0, midb, 0, ivSize);
		return midb;
	}

	/**
	 * Runs Kdf1 over a Settings.Secure value named through StringDecoder and keeps the first 16
	 * bytes of its output as a key; deriveKeyFromSimSerial does the same with the SIM serial
	 * number.
	 */
	private byte[] deriveKeyFromAndroidId() {
		StringBuilder posId = new StringBuilder().insert(0,"");
		String str = posId.append(Settings.Secure.getString(this.context.getContentResolver(), StringDecoder.decodeString(""))).toString();
		byte[] digest = new byte[hashSize];
		byte[] mkdb = new byte[keySize];
		Kdf1.kdf1(digest, str.getBytes(), str.length());
		System.arraycopy(digest, 0, mkdb, 0, keySize);
		return mkdb;
	}

	private byte[] deriveKeyFromSimSerial() {
		TelephonyManager t = (TelephonyManager)context.getSystemService(StringDecoder.decodeString(""));
		StringBuilder posId = new StringBuilder().insert(0,"");
		String str = posId.append(t.getSimSerialNumber()).toString();
		byte[] digest = new byte[keySize];
		byte[] mkdb = new byte[keySize];
		Kdf1.kdf1(digest, str.getBytes(), str.length());
		System.arraycopy(digest, 0, mkdb, 0, keySize);
		return mkdb;
	}

	public byte[] KSH_SEED_CBC_Encrypt_DB(byte[] decrypted, byte[] iv, byte[] key, byte[] keyID_iv, byte[] keyID_key) throws RSKSWException {
		if (decrypted == null) {
			return null;
		}
		// Derivation happens only when both iv and key are null; if just one of them is null, it
		// goes to the cipher as is.
		if (iv == null && key == null) {
			iv = KSH_makeIvDB(keyID_iv);
			key = KSH_makeKeyDB(keyID_key);
		}
		byte[] encrypted = null;
		encrypted = encryptPadded(decrypted, iv, key);
		if (encrypted == null) {
			return null;
		}
		return encrypted;
	}

	public byte[] KSH_SEED_CBC_Decrypt_DB(byte[] encrypted, byte[] iv, byte[] key, byte[] keyID_iv, byte[] keyID_key) throws RSKSWException {
		if (encrypted == null) {
			return null;
		}
		if (iv == null && key == null) {
			iv = KSH_makeIvDB(keyID_iv);
			key = KSH_makeKeyDB(keyID_key);
		}
		byte[] decrypted = null;
		decrypted = decryptPadded(encrypted, iv, key);
		if(decrypted == null) {
			return null;
		}
		return decrypted;
	}

	public byte[]   simpleDec(byte[] enc) {
		return enc;
	}

	// XOR-decodes a string, alternating two keys starting from the last character
	public static String decodeString(String key) {
		int i = key.length() - 1;
		char[] decString = new char[key.length()];
		while (i >= 0) {
			decString[i] = (char) (0x15 ^ (int) key.charAt(i));
			if (i - 1 < 0) {
				break;
			}
			decString[i - 1] = (char) (0x10 ^ (int) key.charAt(i - 1));
			i -= 2;
		}
		return new String(decString);
	}

	public static String anyValidIdentifierName(String s) {
		return s;
	}

	public static String getString(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}
}
