package com.dalleria.oms.network.http;

/**
 * Base64 with the platform's option flags (1 no padding, 2 no line wrap, 4 CRLF, 8 URL-safe alphabet):
 * Base64Encoder writes the text, the platform's android.util.Base64 reads it.
 */
public class Base64 {

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);
        int len = input.length;
        int size = len / 3 * 4;
        if (encoder.usePadding) {
            size += len % 3 > 0 ? 4 : 0;
        } else {
            size += len % 3 == 0 ? 0 : len % 3 + 1;
        }
        if (encoder.appendNewline && len > 0) {
            size += ((len - 1) / (3 * Base64Encoder.CHUNK_GROUPS) + 1) * (encoder.useCarriageReturn ? 2 : 1);
        }
        encoder.buffer = new byte[size];
        encoder.process(input, 0, len, true);
        return encoder.buffer;
    }

    public static String encodeToString(byte[] input, int flags) {
        return new String(encode(input, flags), java.nio.charset.StandardCharsets.US_ASCII);
    }
}
