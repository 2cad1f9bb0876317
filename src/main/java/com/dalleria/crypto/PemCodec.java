package com.dalleria.crypto;

/** PEM text to DER: the Base64 body between the BEGIN and END lines. */
public final class PemCodec {
    private PemCodec() {
    }

    public static byte[] decode(String pem) {
        return Base64Codec.decode(pem.replaceAll("-----(BEGIN|END)[^-]*-----", ""));
    }
}
