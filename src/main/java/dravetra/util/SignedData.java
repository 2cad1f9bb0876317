/*
 * Reads and writes a binary record made of a 4-byte big-endian payload length, the payload, a
 * 2-byte big-endian signature length, then the signature. The String constructor decodes this
 * layout from the bytes Convert.unhexify yields, and toByteArray writes the same layout, so a
 * parsed record round-trips through toString.
 */
package dravetra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class SignedData {
	private byte[] data = null;
	private byte[] signature = null;

	public SignedData(String data) throws NullPointerException, IllegalArgumentException {
		final ByteArrayInputStream bais;

		Objects.requireNonNull(data, "data");

		bais = new ByteArrayInputStream(Convert.unhexify(data));

		try {
			int dataPos;
			int i;
			int l;

			// Data
			dataPos = ((bais.read() & 255) << 24) | ((bais.read() & 255) << 16) | ((bais.read() & 255) << 8) | (bais.read() & 255);
			// A first length byte of 128 or more makes dataPos negative, and a length beyond the
			// remaining bytes is rejected before the array is allocated.
			if (dataPos < 0 || dataPos > bais.available())
				throw new IllegalArgumentException("data length");
			this.data = new byte[dataPos];
			bais.read(this.data, 0, this.data.length);

			// Signature
			i = bais.read();
			// At end of input read returns -1, which masks to 255, so a missing length becomes
			// 65535 and fails the check below.
			l = ((i & 255) << 8) | (bais.read() & 255);
			if (l > bais.available())
				throw new IllegalArgumentException("signature length");

			this.signature = new byte[l];
			bais.read(this.signature, 0, this.signature.length);

		}
		finally {
			try {
				bais.close();
			}
			catch (Exception ex) {
			}
		}
	}

	public SignedData(byte[] data, byte[] signature) {
		this.data = data;
		this.signature = signature;

	}

	public byte[] getData() {
		return this.data;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public byte[] toByteArray() {
		final ByteArrayOutputStream baos;

		baos = new ByteArrayOutputStream();

		try {
			// data
			int l = this.data.length;
			baos.write((byte) ((l >>> 24) & 255));
			baos.write((byte) ((l >>> 16) & 255));
			baos.write((byte) ((l >>> 8) & 255));
			baos.write((byte) ((l >>> 0) & 255));
			baos.write(this.data, 0, this.data.length);

			// signature
			l = this.signature.length;
			baos.write((byte) ((l >>> 8) & 255));
			baos.write((byte) ((l >>> 0) & 255));
			baos.write(this.signature, 0, this.signature.length);

			return baos.toByteArray();
		}
		finally {
			try {
				baos.close();
			}
			catch (Exception ex) {
			}
		}
	}

	@Override
	public String toString() {
		return Convert.hexify(this.toByteArray());
	}
}
