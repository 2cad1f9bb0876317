package dravetra.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Objects;

import dravetra.util.XBigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * Short Weierstrass curve y^2 = x^3 + a*x + b over the prime field p, with base point G of
 * order q. Points are affine (z one); the point at infinity is the setZero form. Subclasses
 * with another curve form override the arithmetic and hand their affine work to affine_curve.
 */
public abstract class ECC_Curve {
	protected int			nbits;
	protected BigInteger	p;
	protected BigInteger	a;
	protected BigInteger	b;
	protected ECC_Point		g;
	protected BigInteger	q;

	public ECC_Curve(int nbits, BigInteger p, BigInteger a, BigInteger b, ECC_Point g, BigInteger q) throws NullPointerException, IllegalArgumentException {
		this.p = Objects.requireNonNull(p, "p");
		this.a = Objects.requireNonNull(a, "a");
		this.b = Objects.requireNonNull(b, "b");
		this.g = Objects.requireNonNull(g, "g");
		this.q = Objects.requireNonNull(q, "q");
		if (nbits <= 0) {
			throw new IllegalArgumentException("nbits");
		}
		this.nbits = nbits;
	}

	/**
	 * Takes a named curve's parameters from BouncyCastle.
	 */
	protected ECC_Curve(int nbits, X9ECParameters x9) {
		this(nbits, x9.getCurve().getField().getCharacteristic(), x9.getCurve().getA().toBigInteger(),
			x9.getCurve().getB().toBigInteger(),
			new ECC_Point(x9.getG().getAffineXCoord().toBigInteger(), x9.getG().getAffineYCoord().toBigInteger(), BigInteger.ONE),
			x9.getN());
	}

	public abstract String getName();

	public int nbits() {
		return nbits;
	}

	public BigInteger q() {
		return q;
	}

	public ECC_Point G() {
		return g;
	}

	public ECC_Curve affine_curve() {
		return this;
	}

	public BigInteger affine_transform(BigInteger coordinate) {
		return coordinate;
	}

	public ECC_Point addPoint(ECC_Point p1, ECC_Point p2) {
		if (p1.isZero()) {
			return p2.clone();
		}
		if (p2.isZero()) {
			return p1.clone();
		}
		BigInteger lambda;
		if (p1.x.equals(p2.x)) {
			if (p1.y.add(p2.y).mod(p).signum() == 0) {
				ECC_Point o = new ECC_Point();
				o.setZero();
				return o;
			}
			// tangent: (3x^2 + a) / 2y
			lambda = p1.x.pow(2).multiply(BigInteger.valueOf(3)).add(a)
				.multiply(p1.y.shiftLeft(1).modInverse(p)).mod(p);
		} else {
			// chord: (y2 - y1) / (x2 - x1)
			lambda = p2.y.subtract(p1.y).multiply(p2.x.subtract(p1.x).modInverse(p)).mod(p);
		}
		BigInteger x3 = lambda.pow(2).subtract(p1.x).subtract(p2.x).mod(p);
		BigInteger y3 = lambda.multiply(p1.x.subtract(x3)).subtract(p1.y).mod(p);
		return new ECC_Point(x3, y3, BigInteger.ONE);
	}

	/**
	 * Double and add from the most significant bit of k; k zero gives the point at infinity.
	 */
	public ECC_Point scalarMultiply(ECC_Point point, BigInteger k) {
		ECC_Point r = new ECC_Point();
		r.setZero();
		for (int bit = k.bitLength() - 1; bit >= 0; bit--) {
			r = addPoint(r, r);
			if (k.testBit(bit)) {
				r = addPoint(r, point);
			}
		}
		return r;
	}

	/**
	 * Uniform in [1, q).
	 */
	public BigInteger getRandomInteger() {
		SecureRandom random = new SecureRandom();
		BigInteger k;
		do {
			k = new BigInteger(q.bitLength(), random);
		} while (k.signum() == 0 || k.compareTo(q) >= 0);
		return k;
	}

	public BigInteger getRandomSecret() {
		return getRandomInteger();
	}

	/**
	 * The y of x: prefix 2 asks for the even root and 3 for the odd one, as ECC_Point.compress
	 * writes them. Null when x is not on the curve.
	 */
	public BigInteger get_y(int data_byte, BigInteger x) {
		BigInteger y = XBigInteger.sqrt(x.pow(3).add(a.multiply(x)).add(b).mod(p), p);
		if (y == null) {
			return null;
		}
		return (y.testBit(0) == (data_byte == 3)) ? y : p.subtract(y).mod(p);
	}

	/**
	 * A length byte and the curve's name, as ECC_KeyPair reads it back.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] name = getName().getBytes();
		bos.write(name.length & 0xff);
		bos.write(name, 0, name.length);
		return bos.toByteArray();
	}
}
