/*
 * Variant of IndependentKeyDeriver that changes only its reported name and its MAC algorithm. The
 * MAC algorithm also names the MAC key's algorithm; everything else is inherited.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.AlgorithmNamesAlt;

public class AltIndependentKeyDeriver extends IndependentKeyDeriver {
	@Override
	public KeyDeriver newInstance() {
		return new AltIndependentKeyDeriver();
	}

	@Override
	public String getName() {
		return AlgorithmNamesAlt.decode("");
	}

	@Override
	protected String getMacAlgorithm() {
		return AlgorithmNamesAlt.decode("");
	}
}
