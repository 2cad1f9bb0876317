package com.dalleria.oms.asm.utility;

import java.nio.charset.StandardCharsets;

/**
 * URL-safe Base64 without padding or line breaks, on Base64Codec.
 */
public class Base64URLHelper {

    public static byte[] decode(String text) {
        return Base64Codec.decode(text, Base64Codec.urlSafe);
    }

    public static String encodeToString(byte[] data) {
        int flags = Base64Codec.urlSafe | Base64Codec.noPadding | Base64Codec.dontBreakLines;
        return new String(Base64Codec.encode(data, flags), StandardCharsets.US_ASCII);
    }
}
