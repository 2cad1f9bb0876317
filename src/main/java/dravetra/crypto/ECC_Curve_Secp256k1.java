package dravetra.crypto;

import org.bouncycastle.asn1.sec.SECNamedCurves;

/**
 * SEC 2 curve secp256k1, with BouncyCastle's parameters.
 */
public class ECC_Curve_Secp256k1 extends ECC_Curve {
	public static final String NAME = "Secp256k1";

	public ECC_Curve_Secp256k1() {
		super(256, SECNamedCurves.getByName("secp256k1"));
	}

	@Override
	public String getName() {
		return NAME;
	}
}
