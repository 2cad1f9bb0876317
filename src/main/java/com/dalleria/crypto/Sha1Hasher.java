/*
 * Hashes bytes by delegating to CryptoFacade.hash with algorithm selector 2.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class Sha1Hasher {
	public static final int DIGEST_LENGTH = 20;
	public Sha1Hasher(){}

	public byte[] digest(byte[] bytes) throws RSKSWException {
		return CryptoFacade.hash(bytes, 2);
	}
}
