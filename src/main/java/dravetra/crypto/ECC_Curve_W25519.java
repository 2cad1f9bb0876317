package dravetra.crypto;

import org.bouncycastle.crypto.ec.CustomNamedCurves;

/**
 * Curve25519 in short Weierstrass form (the affine curve of ECC_Curve_X25519: x here is the
 * Montgomery u plus A/3), with BouncyCastle's parameters.
 */
public class ECC_Curve_W25519 extends ECC_Curve {
	public static final String NAME = "W25519";

	public ECC_Curve_W25519() {
		super(255, CustomNamedCurves.getByName("curve25519"));
	}

	@Override
	public String getName() {
		return NAME;
	}
}
