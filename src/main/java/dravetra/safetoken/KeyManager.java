/*
 * Keeps a random UUID in a key file whose protection depends on the Android API level. On API 23
 * and later the UUID is RSA-encrypted with a key pair held in AndroidKeyStore under the alias.
 * Below API 23 it is AES-encrypted with a key derived by PBKDF2 from the device's ANDROID_ID.
 * createKey writes the file and readUuid reads it, and both pick their branch by SDK_INT, so a
 * file can only be read on the branch that wrote it. deleteKey removes the file and the keystore
 * entry, and isKeyPresent checks for both.
 */
package dravetra.safetoken;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * All four fields are set once in the constructor. The alias names the AndroidKeyStore entry, and
 * the same alias is used to create, use and delete the RSA key pair.
 */
class KeyManager {

	private String directory;
	private String fileName;
	private String alias;
	/**
	 * Used only to reach the content resolver that supplies ANDROID_ID below API 23.
	 */
	private Context context;

	protected KeyManager(Context context, String directory, String fileName, String alias) {
		this.context = context;
		this.directory = directory;		// directory to store key file
		this.fileName = fileName;		// file name for key
		this.alias = alias;
	}

	/**
	 * Returns null on any failure, and both AES methods treat null as failure. The same pin and
	 * salt give the same key, which lets decryptAes rebuild the key from the salt stored in the
	 * file.
	 */
	private
		SecretKey deriveKey(String pin, byte[] salt) {
			SecretKeyFactory factory = null;
			try {
				// On API 19 and later the And8bit variant uses only the low 8 bits of each pin
				// char, which keeps the derived key equal to what the plain algorithm gave on
				// older releases.
				String algoName = (Build.VERSION.SDK_INT >= 19)
						? "PBKDF2WithHmacSHA1And8bit" : "PBKDF2WithHmacSHA1";
				factory = SecretKeyFactory.getInstance(algoName);
				// 1000 iterations; the key length is given in bits, so 256 gives a 32-byte key.
				return factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 1000, 256));

			} catch (NoSuchAlgorithmException nsae) {
				return null;
			} catch (InvalidKeySpecException ikse) {
				return null;
			}
	}

	/**
	 * Gets the key's KeyInfo through the AndroidKeyStore KeyFactory. A null key or any lookup
	 * exception gives false.
	 */
	private
	boolean isInsideSecureHardware2(PrivateKey key) {
		if (key == null) return false;

		try {
			if (KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore")
					.getKeySpec(key, KeyInfo.class)
					.isInsideSecureHardware())
				return true;

		} catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
		}
		return false;
	}

	private
	void writeFile(byte[] buffer) throws FileNotFoundException, IOException {

		// Creates the parent directory if needed, then overwrites any existing key file. The
		// stream is closed in finally even if write throws.
		File f = new File(this.directory);
		if (!f.exists())
			f.mkdirs();

		FileOutputStream fos = new FileOutputStream(getFilePath());
		try {
			fos.write(buffer);
		} finally {
			fos.close();
		}
	}

	// Check whether or not it's running on the Dalvik VM
	protected static
	boolean isAndroid() {
		if (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik"))
			return true;
		else
			return false;
	}

	/**
	 * Sizes the buffer to the file length cast to int and fills it with a single read call.
	 */
	private
		byte[] readFile() throws FileNotFoundException, IOException {
			RandomAccessFile f = null;
			try {
				f = new RandomAccessFile(getFilePath(), "r");
				int len = (int) f.length();
				byte[] buffer = new byte[len];
				f.read(buffer, 0, len);
				return buffer;

			} finally {
				if (f != null)
					f.close();
			}
	}

	/**
	 * For example, directory "base" and fileName "U" give "base/U" on a system whose separator is
	 * "/".
	 */
	public String getFilePath() {
		return this.directory + File.separator + this.fileName;
	}

	/**
	 * Encrypts with the public key from the alias's certificate using RSA PKCS#1 v1.5, and wraps
	 * every checked exception in SafetokenException. With the 2048-bit key from createKey, the
	 * input may be at most 256 - 11 = 245 bytes. A UUID string is 36 bytes.
	 */
	public byte[]
	encryptWithPublicKey(byte[] data) throws SafetokenException {
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			// AndroidKeyStore must be loaded with a null parameter before any entry can be read.
			ks.load(null);

			PublicKey publicKey = ks.getCertificate(this.alias).getPublicKey();

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		} catch (KeyStoreException kse) {
			throw new SafetokenException(kse);
		} catch (IOException ioe) {
			throw new SafetokenException(ioe);
		} catch (NoSuchAlgorithmException nsae) {
			throw new SafetokenException(nsae);
		} catch (CertificateException ce) {
			throw new SafetokenException(ce);
		} catch (NoSuchPaddingException nspe) {
			throw new SafetokenException(nspe);
		} catch (InvalidKeyException ike) {
			throw new SafetokenException(ike);
		} catch (IllegalBlockSizeException ibse) {
			throw new SafetokenException(ibse);
		} catch (BadPaddingException bpe) {
			throw new SafetokenException(bpe);
		}
	}

	/**
	 * Output layout is salt | IV | ciphertext. For a 36-byte UUID string, PKCS5 padding gives 48
	 * bytes of ciphertext, so the result is 20 + 16 + 48 = 84 bytes. Null input or any crypto
	 * failure returns null.
	 */
	byte[] encryptAes(byte[] input, String password) {
		if (input == null || password == null)
			return null;

		// A fresh 20-byte salt on each call means encrypting the same input twice gives different
		// output. decryptAes expects exactly 20 salt bytes at the front.
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[20];
		random.nextBytes(salt);
		SecretKey key = deriveKey(password, salt);
		if (key == null)
			return null;

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is passed here, so the cipher creates one. It is read back from the parameters
			// because decryptAes needs it stored in the output.
			cipher.init(Cipher.ENCRYPT_MODE, key);

			AlgorithmParameters params = cipher.getParameters();
			byte[] iv =params.getParameterSpec(IvParameterSpec.class).getIV();
			byte[] cipherText = cipher.doFinal(input);

			// salt | iv | cipher text
			byte[] encrypted = new byte[salt.length + iv.length + cipherText.length];
			System.arraycopy(salt, 0, encrypted, 0, salt.length);
			System.arraycopy(iv, 0, encrypted, salt.length, iv.length);
			System.arraycopy(cipherText, 0, encrypted, salt.length + iv.length, cipherText.length);

			return encrypted;

		} catch (NoSuchAlgorithmException nsae) {
			return null;
		} catch (NoSuchPaddingException nspe) {
			return null;
		} catch (InvalidKeyException ike) {
			return null;
		} catch (InvalidParameterSpecException ipse) {
			return null;
		} catch (BadPaddingException bpe) {
			return null;
		} catch (IllegalBlockSizeException ibse) {
			return null;
		}
	}

	/**
	 * The key file must exist. On API 23 and later the alias must also be in AndroidKeyStore. If
	 * loading the keystore throws, the exception is ignored and the result stays true.
	 */
	public
	boolean isKeyPresent() {
		if (!new File(getFilePath()).exists())
			return false;

		if (Build.VERSION.SDK_INT >= 23) {
			try {
				KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
				ks.load(null);
				if (!ks.containsAlias(alias))
					return false;

			} catch (CertificateException ce) {
			} catch (NoSuchAlgorithmException nsae) {
			} catch (KeyStoreException kse) {
			} catch (IOException ioe) {
			}
		}
		return true;
	}


	/**
	 * Reverses encryptWithPublicKey. getKey is called with a null password and the result is cast
	 * to PrivateKey. data must be one RSA block, which is 256 bytes for a 2048-bit key. Checked
	 * exceptions are wrapped in SafetokenException.
	 */
	public byte[] decryptWithPrivateKey(byte[] data) throws SafetokenException {
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);

			PrivateKey privateKey = (PrivateKey) ks.getKey(this.alias, null);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);

		} catch (KeyStoreException kse) {
			throw new SafetokenException(kse);
		} catch (IOException ioe) {
			throw new SafetokenException(ioe);
		} catch (NoSuchAlgorithmException nsae) {
			throw new SafetokenException(nsae);
		} catch (CertificateException ce) {
			throw new SafetokenException(ce);
		} catch (NoSuchPaddingException nspe) {
			throw new SafetokenException(nspe);
		} catch (InvalidKeyException ike) {
			throw new SafetokenException(ike);
		} catch (UnrecoverableEntryException kee) {
			throw new SafetokenException(kee);
		} catch (IllegalBlockSizeException ibse) {
			throw new SafetokenException(ibse);
		} catch (BadPaddingException bpe) {
			throw new SafetokenException(bpe);
		}
	}

	/**
	 * Splits the input the way encryptAes built it. An 84-byte input gives 20 salt bytes, 16 IV
	 * bytes (the AES block size) and 48 ciphertext bytes. An input shorter than 36 bytes makes
	 * ByteBuffer.get throw BufferUnderflowException, which none of the catches below handle. A
	 * padding mismatch from a wrong password returns null.
	 */
	byte[] decryptAes(byte[] encrypted, String password) {
		if (encrypted == null || password == null)
			return null;

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			ByteBuffer buffer = ByteBuffer.wrap(encrypted);
			byte[] saltBytes = new byte[20];
			buffer.get(saltBytes, 0, saltBytes.length);
			SecretKey key = deriveKey(password, saltBytes);
			if (key == null)
				return null;

			byte[] ivBytes = new byte[cipher.getBlockSize()];
			buffer.get(ivBytes, 0, ivBytes.length);
			byte[] encryptedBytes = new byte[encrypted.length - saltBytes.length - ivBytes.length];
			buffer.get(encryptedBytes);

			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
			return cipher.doFinal(encryptedBytes);

		} catch (NoSuchAlgorithmException nsae) {
			return null;
		} catch (NoSuchPaddingException nspe) {
			return null;
		} catch (InvalidKeyException ike) {
			return null;
		} catch (BadPaddingException bpe) {
			return null;
		} catch (IllegalBlockSizeException ibse) {
			return null;
		} catch (InvalidAlgorithmParameterException iape) {
			return null;
		}
	}

	/**
	 * Throws below API 23. Otherwise it loads the private key for the alias and delegates to
	 * isInsideSecureHardware2, and any keystore exception gives false.
	 */
	public boolean isKeyInsideSecureHardware2() throws SafetokenException {
		if (Build.VERSION.SDK_INT < 23)
			throw new SafetokenException("isKeyInsideSecureHardware() is not available under API 23");

		PrivateKey key;
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			if (ks == null) return false;

			ks.load(null);

			key = (PrivateKey) ks.getKey(this.alias, null);
			if (isInsideSecureHardware2(key))
				return true;

		} catch (KeyStoreException kse) {
		} catch (IOException ioe) {
		} catch (NoSuchAlgorithmException nsae) {
		} catch (CertificateException ce) {
		} catch (UnrecoverableEntryException e) {
		}

		return false;
	}

	/**
	 * Both branches replace any existing UUID with a new random one. Below API 23 the UUID string
	 * is AES-encrypted under ANDROID_ID. On API 23 and later the old file and keystore entry are
	 * removed first, because the old file was encrypted with the key that deleteEntry destroys.
	 * The new 2048-bit RSA pair (exponent F4 = 65537, ECB, PKCS#1 padding, no user authentication)
	 * must exist before encryptWithPublicKey reads its certificate.
	 */
	public void createKey() throws SafetokenException {
		if (Build.VERSION.SDK_INT < 23) {
			try {
				String password = android.provider.Settings.Secure.getString
						(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				byte[] encrypted = encryptAes(UUID.randomUUID().toString().getBytes(), password);
				if (encrypted == null)
					throw new SafetokenException("Key could not be encrypted");
				writeFile(encrypted);

			} catch (FileNotFoundException fnfe) {
				throw new SafetokenException(fnfe);
			} catch (IOException ioe) {
				throw new SafetokenException(ioe);
			}

		} else { // 23+
			try {
				new File(getFilePath()).delete();

    	        /* Create a new key with the same alias in Android KeyStore */
				KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
				ks.load(null);
				ks.deleteEntry(alias);

				KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA
						, "AndroidKeyStore");

				kpg.initialize(
						new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT
								| KeyProperties.PURPOSE_DECRYPT)
								.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
								.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
								.setDigests(KeyProperties.DIGEST_NONE)
								.setUserAuthenticationRequired(false)
								.build());

				kpg.generateKeyPair();

				// A SafetokenException from encryptWithPublicKey passes through unwrapped, and in
				// that case no key file is written.
				writeFile(encryptWithPublicKey(UUID.randomUUID().toString().getBytes()));

			} catch (KeyStoreException kse) {
				throw new SafetokenException(kse);
			} catch (CertificateException ce) {
				throw new SafetokenException(ce);
			} catch (NoSuchAlgorithmException nsae) {
				throw new SafetokenException(nsae);
			} catch (IOException ioe) {
				throw new SafetokenException(ioe);
			} catch (NoSuchProviderException nsple) {
				throw new SafetokenException(nsple);
			} catch (InvalidAlgorithmParameterException iape) {
				throw new SafetokenException(iape);
			}
		}
	}

	/**
	 * The result of the file delete is ignored. The keystore entry is removed at every API level.
	 */
	public void deleteKey() throws SafetokenException {
		new File(getFilePath()).delete();
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);
			ks.deleteEntry(alias);

		} catch (KeyStoreException ke) {
			throw new SafetokenException(ke);
		} catch (NoSuchAlgorithmException nsae) {
			throw new SafetokenException(nsae);
		} catch (CertificateException ce) {
			throw new SafetokenException(ce);
		} catch (IOException ioe) {
			throw new SafetokenException(ioe);
		}
	}

	/**
	 * Uses the same API-level split as createKey. The decrypted bytes are turned into a String
	 * with the default charset and parsed by UUID.fromString, which throws
	 * IllegalArgumentException if the text is not a UUID.
	 */
	public UUID readUuid() throws SafetokenException {
		byte[] buffer;
		UUID uuid;

		if (Build.VERSION.SDK_INT < 23) {
			try {
				String password = android.provider.Settings.Secure.getString
						(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				buffer = decryptAes(readFile(), password);
				if (buffer == null)
					throw new SafetokenException("Key file could not be decrypted");
				uuid = UUID.fromString(new String(buffer));

			} catch (IOException ioe) {
				throw new SafetokenException(ioe);
			}

		} else {
			try {
				// SafetokenException from decryptWithPrivateKey propagates unwrapped; only
				// IOException from reading the file is wrapped here.
				buffer = decryptWithPrivateKey(readFile());
				uuid = UUID.fromString(new String(buffer));

			} catch (IOException ioe) {
				throw new SafetokenException(ioe);
			}
		}

		return uuid;
	}
}
