package com.dalleria.oms.asm.utility;

/**
 * Base class of the Base64 encoder and decoder.
 */
public abstract class Base64Coder {

	// Output buffer and the number of bytes written to it.
	public byte[] buffer;
	public int position;

	public abstract int getOutputSize(int maxInputSize);

	public abstract boolean process(byte[] input, int offset, int len, boolean finish);
}
