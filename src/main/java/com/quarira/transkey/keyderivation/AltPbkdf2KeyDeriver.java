/*
 * Variant of Pbkdf2KeyDeriver that changes only its reported name and its MAC algorithm. The
 * parent also uses the MAC algorithm as the MAC key's algorithm; derivation and the key split are
 * inherited.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmNames;
import com.quarira.transkey.AlgorithmNamesAlt;

public class AltPbkdf2KeyDeriver extends Pbkdf2KeyDeriver {
	@Override
	public KeyDeriver newInstance() {
		return new AltPbkdf2KeyDeriver();
	}

	@Override
	public String getName() {
		return AlgorithmNamesAlt.decode("");
	}

	@Override
	protected String getMacAlgorithm() {
		return AlgorithmNames.decode("");
	}
}
