/*
 * Keeps one shared curve object per name, built once when the class loads, and creates key pairs
 * from it. generateKeyPair looks up the curve and takes one secret from it. It then draws two
 * further random values of half the curve's bit size, each distinct from the secret and from each
 * other, and passes all three to ECC_KeyPair.
 */
package dravetra.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Objects;

public class ECC_KeyGen {
	/**
	 * Keys are X25519, W25519 and Secp256k1; every key pair for a given name shares the same curve
	 * instance.
	 */
	private static HashMap<String, ECC_Curve> curvesByName;

	static {
		curvesByName = new HashMap<String, ECC_Curve>();
		curvesByName.put(ECC_Curve_X25519.NAME, getCurve_X25519());
		curvesByName.put("W25519", getCurve_W25519());
		curvesByName.put("Secp256k1", getCurve_Secp256k1());
	}

	public static ECC_KeyPair generateKeyPair() throws NullPointerException, IllegalArgumentException {
		return generateKeyPair(ECC_Curve_X25519.NAME);
	}

	public static ECC_KeyPair generateKeyPair(String name) throws NullPointerException, IllegalArgumentException {
		// A null name throws NullPointerException, and a name not in the map throws
		// IllegalArgumentException.
		Objects.requireNonNull(name, "name");
		ECC_Curve curve = curvesByName.get(name);
		if (curve == null) {
			throw new IllegalArgumentException("name");
		}
		BigInteger s1 = curve.getRandomSecret();
		BigInteger s2 = null;
		do {
			// BigInteger(bits, rnd) is uniform in [0, 2^bits). Each draw repeats until it differs
			// from the values already taken.
			s2 = new BigInteger(curve.nbits() / 2, new SecureRandom());
		} while (s1.equals(s2));
		BigInteger s3 = null;
		do {
			s3 = new BigInteger(curve.nbits() / 2, new SecureRandom());
		} while (s1.equals(s3) || s2.equals(s3));
		return new ECC_KeyPair(curve, s1, s2, s3);
	}

	protected static ECC_Curve getCurve_E25519() {
		BigInteger P = new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED", 16);
		BigInteger A = new BigInteger("37095705934669439343138083508754565189542113879843219016388785533085940283555", 10);
		BigInteger B = new BigInteger("01", 16);
		BigInteger Q = new BigInteger("1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED", 16);
		BigInteger Gx = new BigInteger("15112221349535400772501151409588531511454012693041857206046113283949847762202", 10);
		BigInteger Gy = new BigInteger("46316835694926478169428394003475163141307993866256225615783033603165251855960", 10);
		return null;
	}

	protected static ECC_Curve getCurve_Secp256k1() {
		return new ECC_Curve_Secp256k1();
	}

	protected static ECC_Curve getCurve_W25519() {
		return new ECC_Curve_W25519();
	}

	protected static ECC_Curve getCurve_X25519() {
		return new ECC_Curve_X25519();
	}
}
