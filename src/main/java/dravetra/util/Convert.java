package dravetra.util;

import java.math.BigInteger;

/**
 * Conversions between bytes, hex text, big-endian integers and unsigned BigIntegers.
 */
public class Convert {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String hexify(byte[] buf) {
		char[] out = new char[buf.length * 2];
		for (int i = 0; i < buf.length; i++) {
			out[2 * i] = HEX[(buf[i] >> 4) & 0x0f];
			out[2 * i + 1] = HEX[buf[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * Reads hex of either case. An odd length or a non-hex character throws
	 * IllegalArgumentException.
	 */
	public static byte[] unhexify(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("hex digit");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static BigInteger bytes2BigInteger(byte[] buf) {
		return new BigInteger(1, buf);
	}

	public static BigInteger bytes2BigInteger(byte[] buf, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(buf, offset, part, 0, length);
		return new BigInteger(1, part);
	}

	/**
	 * The unsigned magnitude: the sign byte that toByteArray may put in front is dropped, and zero
	 * gives one zero byte.
	 */
	public static byte[] bigInteger2Bytes(BigInteger value) {
		byte[] buf = value.toByteArray();
		if (buf.length > 1 && buf[0] == 0) {
			byte[] out = new byte[buf.length - 1];
			System.arraycopy(buf, 1, out, 0, out.length);
			return out;
		}
		return buf;
	}

	public static short bytes2Short(byte[] buf, int offset) {
		return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
	}

	public static void short2Bytes(short value, byte[] buf, int offset) {
		buf[offset] = (byte) (value >> 8);
		buf[offset + 1] = (byte) value;
	}

	public static int bytes2Int(byte[] buf, int offset) {
		return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
			| ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
	}

	public static byte[] int2Bytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
