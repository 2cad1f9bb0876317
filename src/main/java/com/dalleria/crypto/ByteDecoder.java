package com.dalleria.crypto;

/** Decodes Base64 text given as bytes (embedded certificate and key data). */
public final class ByteDecoder {
    private ByteDecoder() {
    }

    public static byte[] decode(byte[] base64) {
        return Base64Codec.decode(new String(base64));
    }
}
