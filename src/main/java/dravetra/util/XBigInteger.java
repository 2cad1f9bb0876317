package dravetra.util;

import java.math.BigInteger;

public class XBigInteger {

	private static BigInteger TWO = BigInteger.valueOf(2);
	private static BigInteger THREE = BigInteger.valueOf(3);
	private static BigInteger FOUR = BigInteger.valueOf(4);

	private static BigInteger findNonResidue(BigInteger p) {
		BigInteger expo = p.subtract(BigInteger.ONE).divide(TWO);
		BigInteger nr;
		long i;

		i = 2;

		/*
		 * Search the smallest integer i >= 2 that is a quadratic non-residue:
		 *
		 * while (i^((p-1)/2) % p) == 1
		 */
		while (true) {
			nr = BigInteger.valueOf(i);
			// For p = 7: 2^3 ≡ 1 but 3^3 ≡ 6, so 3 is returned.
			if (nr.modPow(expo, p).compareTo(BigInteger.ONE) != 0)
				return nr;

			if (i == 0)
				return null; // Koennte eigentlich laut Theorie nicht vorkommen.

			i++;
		}

	}

	private static BigInteger tonelliShanks(BigInteger n, BigInteger q, BigInteger p) {

		BigInteger s = XBigInteger.findNonResidue(p);

		if (s == null)
			return null;

		BigInteger x;
		BigInteger b;

		// expo = (p-1)/2, halved together with q
		BigInteger expo = p.subtract(BigInteger.ONE).divide(TWO);

		// Halve q while it is even and correct expo so that n^q == s^expo (mod p)
		while (q.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
			q = q.divide(TWO);
			expo = expo.divide(TWO);

			// A non-residue gives s^((p-1)/2) ≡ -1, so adding (p-1)/2 to expo flips the sign of
			// s^expo and restores n^q ≡ s^expo.
			if (n.modPow(q, p).compareTo(s.modPow(expo, p)) != 0)
				expo = expo.add(p.subtract(BigInteger.ONE).divide(TWO));
		}

		// x = (n^-1)^((q-1)/2) % p
		x = (n.modInverse(p)).modPow(q.subtract(BigInteger.ONE).divide(TWO), p);

		// b = s^(expo/2) % p
		b = s.modPow(expo.divide(TWO), p);

		// From n^q ≡ s^expo it follows that x^2 = n^(1-q)·s^expo ≡ n (mod p).
		x = x.multiply(b).mod(p);

		return x;
	}

	public static BigInteger sqrt(BigInteger n) {
		// n/32 + 8 is never below floor(sqrt(n)) and meets it at n = 256. Negative n ends with 0.
		BigInteger high = n.shiftRight(5).add(BigInteger.valueOf(8));
		BigInteger low = BigInteger.ONE;
		BigInteger mid;

		while (high.compareTo(low) >= 0) {
			mid = low.add(high).shiftRight(1);
			if (mid.multiply(mid).compareTo(n) > 0)
				high = mid.subtract(BigInteger.ONE);
			else
				low = mid.add(BigInteger.ONE);
		}

		// Floor square root, e.g. n = 10 gives 3.
		return low.subtract(BigInteger.ONE);
	}

	/**
	 * Euler's criterion below holds for an odd prime p. Returns one root x; the other is p - x. n
	 * ≡ 0 (mod p) yields null. For p = 7 and n = 2 it returns 4, since 16 ≡ 2.
	 */
	public static BigInteger sqrt(BigInteger n, BigInteger p) {
		BigInteger expo;

		// p must be odd
		if (p.mod(TWO).compareTo(BigInteger.ZERO) == 0)
			return null;

		// Legendre(n) = n^((p-1)/2) % p
		expo = p.subtract(BigInteger.ONE).divide(TWO);

		// Is n a quadratic residue of p?
		if (n.modPow(expo, p).compareTo(BigInteger.ONE) != 0)
			return null;

		// Halve the exponent while it is even; switch to Tonelli-Shanks as soon as n^expo != 1 (mod p)
		while (expo.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
			expo = expo.divide(TWO);
			if (n.modPow(expo, p).compareTo(BigInteger.ONE) != 0)
				return tonelliShanks(n, expo, p);
		}

		// n^expo == 1 (mod p) with odd expo, so x = n^((expo+1)/2) (mod p)
		return n.modPow(expo.add(BigInteger.ONE).divide(TWO), p);
	}

}
