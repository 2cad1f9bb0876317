package com.dalleria.oms.asm.utility;

import java.io.ByteArrayOutputStream;

/**
 * Base64Codec's decoder: reads Base64 text (either alphabet, line breaks and spaces skipped, padding
 * optional) and writes the bytes into buffer from position on. process() answers false on a character
 * that is not Base64.
 */
class Base64Decoder extends Base64Coder {
	private int bits;
	private int count;

	public Base64Decoder(int flags, byte[] output) {
		this.buffer = output;
	}

	@Override
	public int getOutputSize(int maxInputSize) {
		return maxInputSize * 3 / 4 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int p = offset; p < offset + len; p++) {
			int c = input[p] & 0xff;
			int v;
			if (c >= 'A' && c <= 'Z') v = c - 'A';
			else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
			else if (c >= '0' && c <= '9') v = c - '0' + 52;
			else if (c == '+' || c == '-') v = 62;
			else if (c == '/' || c == '_') v = 63;
			else if (c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t') continue;
			else return false;
			bits = bits << 6 | v;
			if (++count == 4) {
				out.write(bits >> 16);
				out.write(bits >> 8);
				out.write(bits);
				bits = 0;
				count = 0;
			}
		}
		if (finish) {
			if (count == 1) {
				return false;
			}
			if (count > 1) {
				out.write(bits >> (6 * count - 8));
			}
			if (count == 3) {
				out.write(bits >> 2);
			}
			bits = 0;
			count = 0;
		}
		byte[] decoded = out.toByteArray();
		System.arraycopy(decoded, 0, buffer, position, decoded.length);
		position += decoded.length;
		return true;
	}
}
