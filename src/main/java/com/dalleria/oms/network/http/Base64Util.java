/*
 * Wrappers that fix the Base64 flags: 8 for both decodes and 11 for encoding. In Base64Encoder's
 * layout, 11 combines bits 1, 2 and 8.
 */
package com.dalleria.oms.network.http;

public class Base64Util {
    public static byte[] decodeUrlSafe(byte[] input) {
        return Base64.decode(input, 8);
    }

    public static byte[] decodeUrlSafe(String input) {
        return Base64.decode(input, 8);
    }

    public static byte[] encodeNoPadding(byte[] input) {
        return Base64.encode(input, 11);
    }

    public static String encodeToString(byte[] input) {
        return Base64.encodeToString(input, 11);
    }
}
