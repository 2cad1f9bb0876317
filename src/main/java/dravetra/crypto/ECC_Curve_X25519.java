/*
 * Computes scalar multiples on a 254-bit curve over p using only x and z coordinates, through a
 * Montgomery ladder that calls DOUBLE_AND_ADD once per bit of the scalar. MOD_ADD, MOD_SUB and
 * MOD_MUL bring intermediate values back into range after each addition, subtraction or product.
 * The class also draws random scalars and recovers y from x and a parity byte. It shifts
 * coordinates for the companion curve that affine_curve returns.
 */
package dravetra.crypto;

import dravetra.util.XBigInteger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

public class ECC_Curve_X25519 extends ECC_Curve {
	public static final String NAME = "X25519";

	/**
	 * Used only by DOUBLE_AND_ADD, as the multiplier of v in the z of the doubled point.
	 */
	protected static final BigInteger a24 = new BigInteger("01DB42", 16);
	/**
	 * Used only by affine_transform, which adds it to a coordinate before reducing mod p.
	 */
	protected static final BigInteger a3 = new BigInteger("2aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaad2451", 16);

	/**
	 * One instance per curve object; affine_curve returns this same object on every call.
	 */
	protected ECC_Curve W = new ECC_Curve_W25519();

	public ECC_Curve_X25519() {
		// curve coefficients
		super(
			// number of bits in coefficients
			254,
			// p
			new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED", 16),
			// a
			new BigInteger("076D06", 16),
			// b
			new BigInteger("01", 16),
			// g
			new ECC_Point(
				// gx
				new BigInteger("09", 16),
				// gy
				new BigInteger("20AE19A1B8A086B4E01EDD2C7748D14C923D4D7E6D7C61B229E9C5A27ECED3D9", 16),
				// gz
				BigInteger.ONE
			),
			// q
			new BigInteger("1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED", 16)
		);
	}

	/**
	 * Keeps nbits at 254 whatever p is passed in.
	 */
	public ECC_Curve_X25519(BigInteger p, BigInteger a, BigInteger b, ECC_Point g, BigInteger q) throws NullPointerException, IllegalArgumentException {
		super(
			254,
			p,
			a,
			b,
			g,
			q
		);
	}

	// one ladder step: result_dbl = 2*P, result_add = P+Q, D is the x coordinate of the base point
	protected void DOUBLE_AND_ADD(ECC_Point result_dbl, ECC_Point result_add, ECC_Point P, ECC_Point Q, BigInteger D) {
		// Every intermediate is computed from P and Q before any result field is written. That
		// lets the ladder pass r0 and r1 as both inputs and outputs; writing a result earlier
		// would overwrite inputs that the later lines still read.
		BigInteger r = MOD_ADD(P.x.add(P.z));
		BigInteger t = MOD_MUL(r.multiply(r));
		BigInteger s = MOD_SUB(P.x.subtract(P.z));
		BigInteger ss = MOD_MUL(s.multiply(s));
		BigInteger v = MOD_SUB(t.subtract(ss));
		BigInteger u = MOD_ADD(Q.x.add(Q.z));
		BigInteger w = MOD_MUL(MOD_SUB(Q.x.subtract(Q.z)).multiply(r));
		BigInteger R = MOD_MUL(u.multiply(s));

		result_add.x = w.add(R);
		result_add.x = MOD_MUL(result_add.x);
		result_add.x = result_add.x.multiply(result_add.x);
		result_add.x = MOD_MUL(result_add.x);

		result_add.z = w.subtract(R);
		result_add.z = MOD_SUB(result_add.z);
		result_add.z = result_add.z.multiply(result_add.z);
		result_add.z = MOD_MUL(result_add.z);
		// D is the x of the point separating P and Q. The ladder keeps that difference equal to
		// its input point, so the caller passes the input x here.
		result_add.z = D.multiply(result_add.z);
		result_add.z = MOD_MUL(result_add.z);

		result_dbl.x = t.multiply(ss);
		result_dbl.x = MOD_MUL(result_dbl.x);

		// Doubled z is v * (ss + a24 * v), where v = t - ss.
		result_dbl.z = a24.multiply(v);
		result_dbl.z = MOD_MUL(result_dbl.z);
		result_dbl.z = ss.add(result_dbl.z);
		result_dbl.z = MOD_ADD(result_dbl.z);
		result_dbl.z = v.multiply(result_dbl.z);
		result_dbl.z = MOD_MUL(result_dbl.z);
	}

	/**
	 * Subtracts p while the value is at least p, so a sum of two values in [0, p) needs a single
	 * subtraction; for example p + 5 becomes 5. A negative input is returned unchanged.
	 */
	protected BigInteger MOD_ADD(BigInteger r) {
		BigInteger result = r.add(BigInteger.ZERO);
		BigInteger abs_result = result.abs();
		BigInteger abs_p = p.abs();
		while (result.compareTo(p) >= 0) {
			result = abs_result.subtract(abs_p);
			abs_result = result.abs();
		} //while
		return result;
	}

	/**
	 * BigInteger.mod with a positive modulus always gives a value in [0, p).
	 */
	protected BigInteger MOD_MUL(BigInteger r) {
		return r.mod(p);
	}

	/**
	 * Adds p until the value is non-negative. For -3, nothing is added on the first pass, then p
	 * is added, giving p - 3. A non-negative input is returned as is.
	 */
	protected BigInteger MOD_SUB(BigInteger r) {
		BigInteger add_p = BigInteger.ZERO;
		for (;;) {
			r = r.add(add_p);
			if (r.signum() >= 0 || r.compareTo(BigInteger.ZERO) == 0) {
				break;
			}
			add_p = p;
		}
		return r;
	}

	@Override
	public ECC_Point addPoint(ECC_Point p1, ECC_Point p2) {
		// not implemented
		return null;
	}

	@Override
	public ECC_Curve affine_curve() {
		return W;
	}

	@Override
	public BigInteger affine_transform(BigInteger coordinate) {
		return coordinate.add(a3).mod(p);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public BigInteger getRandomInteger() {
		// With nbits 254, byte_n is 32, so 256 random bits are drawn and the first pass shifts
		// right by 2 to leave 254 bits.
		int byte_n = (nbits + 7) / 8;
		byte[] curve_data = new byte[byte_n];
		SecureRandom secure_random = new SecureRandom();
		secure_random.nextBytes(curve_data);
		BigInteger privkey = new BigInteger(1, curve_data);
		do {
			privkey = privkey.shiftRight(byte_n * 8 - nbits);
		} while (privkey.compareTo(BigInteger.ONE) < 0 || privkey.compareTo(q) >= 0);
		return privkey;
	}

	@Override
	public BigInteger getRandomSecret() {
		int byte_n = (nbits + 7) / 8;
		byte[] curve_data = new byte[byte_n];
		SecureRandom secure_random = new SecureRandom();
		secure_random.nextBytes(curve_data);
		BigInteger b = new BigInteger(1, curve_data);
		// bits is the index of the top set bit. If it is above nbits, as for bit 255 of the draw,
		// the value is shifted so that the top bit lands at index nbits; otherwise bit nbits is
		// set. Either way bit 254 ends up as the top bit.
		int bits = b.bitLength() - 1;
		if (bits > nbits)
			b = b.shiftRight(bits - nbits);
		else
			b = b.setBit(nbits);
		// Clearing the three low bits makes the secret a multiple of 8.
		return b.clearBit(0).clearBit(1).clearBit(2);
	}

	@Override
	public BigInteger get_y(int data_byte, BigInteger x) {
		// y squared is x^3 + a*x^2 + x, left unreduced before being passed with p to
		// XBigInteger.sqrt.
		BigInteger y_squared = x.multiply(x).multiply(x);
		y_squared = y_squared.add(a.multiply(x).multiply(x)).add(x);
		BigInteger y = XBigInteger.sqrt(y_squared, p);
		BigInteger y_least_bit = y.mod(BigInteger.valueOf(2));
		// Parity byte 2 selects the even root and 3 the odd one, the same prefixes
		// ECC_Point.compress writes. A mismatch, or any other byte, returns p - y instead, and a
		// root of 0 stays 0.
		if (data_byte == 2 && y_least_bit.equals(BigInteger.ZERO) || data_byte == 3 && y_least_bit.equals(BigInteger.ONE)) {
			return y;
		}
		return y.negate().mod(p);
	}

	@Override
	public ECC_Point scalarMultiply(ECC_Point point, BigInteger k) {
		// Montgomery ladder on the x and z coordinates: r0 starts at zero, r1 at the point
		BigInteger x = point.x.add(BigInteger.ZERO);

		// r0 starts as the zero point (x 1, z 0) and r1 as a copy of the input. Only x and z take
		// part in the ladder, so the returned y stays the 1 written by setZero.
		ECC_Point r1 = point.clone();
		ECC_Point r0 = new ECC_Point();
		r0.setZero();
		r1.x = MOD_ADD(r1.x);

		int bit = k.bitLength();
		while (bit > 0) {
			// Bits are read from the most significant down. A set bit swaps r0 and r1 around the
			// step, giving r0 = r0 + r1 and r1 = 2*r1 instead of r0 = 2*r0 and r1 = r0 + r1, so r0
			// holds the multiple for the bits read so far. For k = 5 (binary 101) the pairs go (P,
			// 2P), (2P, 3P), (5P, 6P).
			boolean flag = k.testBit(--bit);
			if (flag) {
				BigInteger tmp_x = r0.x.add(BigInteger.ZERO);
				r0.x = r1.x.add(BigInteger.ZERO);
				r1.x = tmp_x.add(BigInteger.ZERO);
				BigInteger tmp_z = r0.z.add(BigInteger.ZERO);
				r0.z = r1.z.add(BigInteger.ZERO);
				r1.z = tmp_z.add(BigInteger.ZERO);
			} //if
			DOUBLE_AND_ADD(r0, r1, r0, r1, x);
			if (flag) {
				BigInteger tmp_x = r0.x.add(BigInteger.ZERO);
				r0.x = r1.x.add(BigInteger.ZERO);
				r1.x = tmp_x.add(BigInteger.ZERO);
				BigInteger tmp_z = r0.z.add(BigInteger.ZERO);
				r0.z = r1.z.add(BigInteger.ZERO);
				r1.z = tmp_z.add(BigInteger.ZERO);
			} //if
		} //while

		// x_m = x_1 / z_1
		r0.z = r0.z.modInverse(p);
		r0.x = r0.x.multiply(r0.z);
		r0.x = MOD_MUL(r0.x);
		r0.z = BigInteger.ONE;
		return r0;
	}

	@Override
	public byte[] toByteArray() {
		// Returns the same bytes as the superclass encoding, copied through a stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] s = super.toByteArray();
			bos.write(s, 0, s.length);
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (Exception e) { }
		}
	}
}
