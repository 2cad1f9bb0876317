/*
 * Pairs an identifier byte string with a BigInteger d and encodes them as two length-prefixed
 * fields, either as raw bytes or as hex text through Convert. toString produces the hex that the
 * String constructor parses.
 */
package dravetra.crypto;

import dravetra.util.Arrays;
import dravetra.util.Convert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Objects;

public class ECC_Profile {
	protected byte[]		identifier;
	protected BigInteger	d;

	public ECC_Profile(String hex) throws NullPointerException {
		this(Convert.unhexify(hex));
	}

	public ECC_Profile(byte[] in) throws NullPointerException {
		Objects.requireNonNull(in, "m");
		int i = 1;
		// Layout is [n][identifier: n bytes][m][d: m bytes, signed]; for example 02 AA BB 01 05
		// gives identifier AA BB and d = 5.
		int n = (int)in[0] & 0xff;
		identifier = Arrays.copyOfRange(in, i, i + n);
		i = i + n + 1;
		n = (int)in[i - 1] & 0xff;
		d = new BigInteger(Arrays.copyOfRange(in, i, i + n));
	}

	public ECC_Profile(byte[] bdy, BigInteger d) {
		this.identifier = bdy;
		this.d = d;
	}

	protected BigInteger d() {
		return d;
	}

	public byte[] identifier() {
		return identifier;
	}

	public byte[]	toByteArray() throws NullPointerException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each length takes one byte, so the identifier and the d encoding must each be at
			// most 255 bytes.
			bos.write(identifier.length & 0xff);
			bos.write(identifier, 0, identifier.length);
			byte[] b = d.toByteArray();
			bos.write(b.length & 0xff);
			bos.write(b, 0, b.length);
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (Exception e) { }
		}
	}

	@Override
	public String	toString() throws NullPointerException {
		return Convert.hexify(toByteArray());
	}
}
