package com.dalleria.oms.auth.utility.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1, fed in pieces (update) or at once (digest).
 */
public class Sha1Digest {
    private final MessageDigest md;

    public Sha1Digest() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    // Writes the 20-byte hash at out[offset] and starts over.
    public void doFinal(byte[] out, int offset) {
        System.arraycopy(md.digest(), 0, out, offset, 20);
    }

    public void finish(byte[] out, int offset) {
        doFinal(out, offset);
    }

    public byte[] digest(byte[] data) {
        return md.digest(data);
    }
}
