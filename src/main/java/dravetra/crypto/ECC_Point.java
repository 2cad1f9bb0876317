/*
 * Holds an elliptic-curve point as x, y and a z coordinate that defaults to 1, with a z of 0
 * marking the zero point. Points convert to and from three byte forms. One is a length-prefixed
 * signed encoding of all three coordinates, written by toByteArray and read by the byte-array
 * constructor. Another is a tag-4 form of fixed-width unsigned x and y, used by serialize and
 * deserialize. The last is compress's x with a y-parity byte, which a curve's get_y reads back.
 */
package dravetra.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import dravetra.util.Convert;

public class ECC_Point {
	protected BigInteger z, x, y;

	public ECC_Point() {
		z = BigInteger.ONE;
	}

	public ECC_Point(BigInteger x, BigInteger y, BigInteger z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Reduces each non-null coordinate mod p; null coordinates stay null.
	 */
	public ECC_Point(BigInteger x, BigInteger y, BigInteger z, BigInteger p) {
		this.x = x;
		if (x!=null) this.x = x.mod(p);
		this.y = y;
		if (y!=null) this.y = y.mod(p);
		this.z = z;
		if (z!=null) this.z = z.mod(p);
	}

	public ECC_Point(byte[] in, int offset, int length) {
		ByteArrayInputStream bis = new ByteArrayInputStream(in, offset, length);
		try {
			// Reads three fields in the order toByteArray writes them: a length byte, then that
			// many bytes read as a signed two's-complement integer. A zero length gives an empty
			// array, which BigInteger rejects with NumberFormatException.
			int len = bis.read() & 0xff;
			byte[] b = new byte[len];
			bis.read(b, 0, b.length);
			x = new BigInteger(b);

			len = bis.read() & 0xff;
			b = new byte[len];
			bis.read(b, 0, b.length);
			y = new BigInteger(b);

			len = bis.read() & 0xff;
			b = new byte[len];
			bis.read(b, 0, b.length);
			z = new BigInteger(b);
		} finally {
			try {
				bis.close();
			} catch (Exception e) { }
		}
	}

	public static ECC_Point deserialize(byte[] in, int offset, int length) {
		ByteArrayInputStream bis = new ByteArrayInputStream(in, offset, length);
		try {
			int tag = bis.read() & 0xff;
			if (tag != 4) {
				throw new IllegalArgumentException("Invalid serialized format: " + tag);
			}
			// length is the whole span including the tag byte, and the rest is split evenly: 65
			// bytes give 32 each for unsigned x and y, with z set to 1.
			length = (length - 1) / 2;
			byte[] x = new byte[length];
			bis.read(x, 0, length);
			byte[] y = new byte[length];
			bis.read(y, 0, length);
			return new ECC_Point(new BigInteger(1, x), new BigInteger(1, y), BigInteger.ONE);
		} finally {
			try {
				bis.close();
			} catch (Exception e) { }
		}
	}

	public static byte[] serialize(ECC_Point a, int prime_sz) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(4);
			byte[] data = Convert.bigInteger2Bytes(a.x());
			// Each coordinate is left-padded with zeros to prime_sz / 8 bytes, so with prime_sz
			// 256 the output is 1 + 32 + 32 = 65 bytes, the size deserialize splits. A longer
			// coordinate is written without padding.
			for (int i = 0; i < (prime_sz / 8) - data.length; ++i) {
				bos.write(0);
			}
			bos.write(data, 0, data.length);
			data = Convert.bigInteger2Bytes(a.y());
			for (int i = 0; i < (prime_sz / 8) - data.length; ++i) {
				bos.write(0);
			}
			bos.write(data, 0, data.length);
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (Exception e) { }
		}
	}

	@Override
	public ECC_Point clone() {
		// Starting from the no-argument constructor means a null z in the source becomes 1 in the
		// copy, while a null x or y stays null.
		ECC_Point point = new ECC_Point();
		if (x != null)
			point.x = x.add(BigInteger.ZERO);
		if (y != null)
			point.y = y.add(BigInteger.ZERO);
		if (z != null)
			point.z = z.add(BigInteger.ZERO);
		return point;
	}

	public byte[] compress() {
		// x comes from BigInteger.toByteArray, so it may carry a leading zero byte. Prefix 2 marks
		// an even y and 3 an odd one.
		byte[] xbytes = x.toByteArray();
		byte[] compressed = new byte[xbytes.length + 1];
		System.arraycopy(xbytes, 0, compressed, 1, xbytes.length);
		if (y.mod(BigInteger.valueOf(2)).equals(BigInteger.ZERO)) {
			compressed[0] = 2;
		} else {
			compressed[0] = 3;
		}
		return compressed;
	}

	/**
	 * Overloads Object.equals rather than overriding it, so it is used only where the argument's
	 * static type is ECC_Point; elsewhere Object's identity comparison applies.
	 */
	public boolean equals(ECC_Point point) {
		return equals(point, true);
	}

	/**
	 * Compares stored values exactly, with no scaling by z, so coordinates that differ only by a
	 * common factor compare unequal.
	 */
	public boolean equals(ECC_Point point, boolean includeZ) {
		if (!includeZ) {
			return x.equals(point.x()) && y.equals(point.y());
		}
		if (!x.equals(point.x())) {
			return false;
		}
		if (!y.equals(point.y())) {
			return false;
		}
		if (!z.equals(point.z())) {
			return false;
		}
		return true;
	}

	public boolean isZero() {
		// A point counts as zero when x and y are both null, or when z is zero and y nonzero.
		// setZero and O both give (1, 1, 0), which matches the second case.
		if (x == null && y == null) {
			return true;
		}
		return z.equals(BigInteger.ZERO) && !y.equals(BigInteger.ZERO);
	}

	public void setZero() {
		x = BigInteger.ONE;
		y = BigInteger.ONE;
		z = BigInteger.ZERO;
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] x_ = x.toByteArray();
			// Each length is written in a single byte, so each coordinate's encoding must fit in
			// 255 bytes to read back.
			bos.write(x_.length & 0xff);
			bos.write(x_, 0, x_.length);
			byte[] y_ = y.toByteArray();
			bos.write(y_.length & 0xff);
			bos.write(y_, 0, y_.length);
			byte[] z_ = z.toByteArray();
			bos.write(z_.length & 0xff);
			bos.write(z_, 0, z_.length);
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (Exception e) { }
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		if (x == null) {
			sb.append("*");
		} else {
			sb.append(x.toString(16));
		}
		sb.append(",");
		if (y == null) {
			sb.append("*");
		} else {
			sb.append(y.toString(16));
		}
		sb.append(",");
		if (z == null) {
			sb.append("*");
		} else {
			sb.append(z.toString(16));
		}
		sb.append(")");
		return sb.toString();
	}

	public BigInteger x() {
		return x;
	}

	public BigInteger y() {
		return y;
	}

	public BigInteger z() {
		return z;
	}

	/**
	 * Holds the same values that setZero writes.
	 */
	public static final ECC_Point O = new ECC_Point(BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO);
}
