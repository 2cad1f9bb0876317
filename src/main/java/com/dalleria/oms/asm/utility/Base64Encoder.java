package com.dalleria.oms.asm.utility;

/**
 * Base64Codec's encoder: writes the Base64 text of its input into buffer from position on, with
 * padding, a line break after every 76 characters (57 input bytes) and after the last line, CRLF line
 * ends or the URL-safe alphabet, as Base64Codec's option flags say.
 */
class Base64Encoder extends Base64Coder {
	private static final char[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final char[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

	public final boolean padding;
	public final boolean breakLines;
	public final boolean useCrlf;
	private final char[] alphabet;

	public Base64Encoder(int flags, byte[] output) {
		this.buffer = output;
		this.padding = (flags & Base64Codec.noPadding) == 0;
		this.breakLines = (flags & Base64Codec.dontBreakLines) == 0;
		this.useCrlf = (flags & Base64Codec.useCrlf) != 0;
		this.alphabet = (flags & Base64Codec.urlSafe) == 0 ? STANDARD : URL_SAFE;
	}

	@Override
	public int getOutputSize(int maxInputSize) {
		return maxInputSize * 8 / 5 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		int groupsOnLine = 0;
		for (int p = offset; p < offset + len; p += 3) {
			int n = Math.min(3, offset + len - p);
			int bits = (input[p] & 0xff) << 16 | (n > 1 ? (input[p + 1] & 0xff) << 8 : 0) | (n > 2 ? input[p + 2] & 0xff : 0);
			for (int k = 0; k < 4; k++) {
				if (k <= n) {
					buffer[position++] = (byte) alphabet[(bits >> (18 - 6 * k)) & 63];
				} else if (padding) {
					buffer[position++] = '=';
				}
			}
			if (breakLines && (++groupsOnLine == 19 || p + 3 >= offset + len)) {
				if (useCrlf) {
					buffer[position++] = '\r';
				}
				buffer[position++] = '\n';
				groupsOnLine = 0;
			}
		}
		return true;
	}
}
