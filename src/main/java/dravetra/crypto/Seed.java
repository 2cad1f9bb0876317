package dravetra.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The SEED block cipher (128-bit key and block), from BouncyCastle. encrypt and decrypt use CBC
 * with PKCS#7 padding; encrypt_s and decrypt_s use 128-bit CFB, whose output is as long as its
 * input. Both start from a zero IV. A key of 16 bytes is used as it is; any other length is
 * first hashed to 16 bytes.
 */
public class Seed {

	public static final int BLOCK_SIZE = 16;

	private KeyParameter key;

	public Seed() {
	}

	public Seed(byte[] key) {
		this.key = new KeyParameter(key.length == BLOCK_SIZE ? key : sha256(key, BLOCK_SIZE));
	}

	private static byte[] sha256(byte[] input, int length) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
			byte[] out = new byte[length];
			System.arraycopy(digest, 0, out, 0, length);
			return out;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private ParametersWithIV params() {
		return new ParametersWithIV(key, new byte[BLOCK_SIZE]);
	}

	private static byte[] run(PaddedBufferedBlockCipher cipher, byte[] in, int offset, int length) throws CryptoException {
		byte[] out = new byte[cipher.getOutputSize(length)];
		int n = cipher.processBytes(in, offset, length, out, 0);
		n += cipher.doFinal(out, n);
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

	public byte[] encrypt(byte[] in, int offset, int length) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(true, params());
		try {
			return run(cipher, in, offset, length);
		} catch (CryptoException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the plain text to out at outOffset and returns its length, or -1 when the input is
	 * not whole blocks or its padding is wrong, as a wrong key mostly gives.
	 */
	public int decrypt(byte[] in, int offset, int length, byte[] out, int outOffset) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(false, params());
		try {
			byte[] plain = run(cipher, in, offset, length);
			System.arraycopy(plain, 0, out, outOffset, plain.length);
			return plain.length;
		} catch (CryptoException | RuntimeException e) {
			return -1;
		}
	}

	private byte[] cfb(boolean encrypt, byte[] in, int offset, int length) {
		StreamCipher cipher = CFBBlockCipher.newInstance(new SEEDEngine(), 8 * BLOCK_SIZE);
		cipher.init(encrypt, params());
		byte[] out = new byte[length];
		cipher.processBytes(in, offset, length, out, 0);
		return out;
	}

	public byte[] encrypt_s(byte[] in, int offset, int length) {
		return cfb(true, in, offset, length);
	}

	public int decrypt_s(byte[] in, int offset, int length, byte[] out, int outOffset) {
		byte[] plain = cfb(false, in, offset, length);
		System.arraycopy(plain, 0, out, outOffset, length);
		return length;
	}

	/**
	 * A 16-byte SEED key from a device string and a PIN: the head of SHA-256 over both.
	 */
	public byte[] sBox(String keyString, String pin) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(keyString.getBytes());
		byte[] digest = md.digest(pin.getBytes());
		byte[] out = new byte[BLOCK_SIZE];
		System.arraycopy(digest, 0, out, 0, BLOCK_SIZE);
		return out;
	}
}
