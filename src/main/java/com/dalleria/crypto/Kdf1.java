package com.dalleria.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** KDF1 (ISO 18033-2) with SHA-1: out = SHA1(in || 0) || SHA1(in || 1) ..., cut to out's length. */
public final class Kdf1 {
    private Kdf1() {
    }

    public static void kdf1(byte[] out, byte[] in, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (int counter = 0, pos = 0; pos < out.length; counter++) {
                md.update(in, 0, len);
                md.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                byte[] block = md.digest();
                System.arraycopy(block, 0, out, pos, Math.min(block.length, out.length - pos));
                pos += block.length;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
