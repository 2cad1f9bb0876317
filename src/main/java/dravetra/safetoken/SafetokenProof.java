package dravetra.safetoken;

import dravetra.util.SignedData;

/**
 * A token's signature: the signed bytes (the challenge's UTF-8 bytes, then the data) and the
 * signature, written as SignedData hex by toString. It also keeps, in memory only, the token and
 * key that made it, so that sign2 and sign3 can sign again without the password.
 */
public class SafetokenProof extends SignedData {

	final SafetokenRef tokenRef;
	final byte[] seedKey;

	SafetokenProof(byte[] data, byte[] signature, SafetokenRef tokenRef, byte[] seedKey) {
		super(data, signature);
		this.tokenRef = tokenRef;
		this.seedKey = seedKey;
	}
}
