/*
 * Thin wrapper over a JDK MessageDigest for SHA-256: update calls add input, and each digest call
 * finishes the hash and resets the digest for the next use.
 */
package dravetra.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha2 {
    /**
     * Equals the 32-byte SHA-256 output length.
     */
    public final static int BLOCK_SIZE = 32;

    private MessageDigest messageDigest = null;

    public Sha2() throws NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance("sha-256");
    }

    /**
     * Writes the digest into buf at offs and returns its length; throws DigestException when len
     * is too small to hold it.
     */
    public int digest(byte[] buf, int offs, int len) throws DigestException {
        return messageDigest.digest(buf, offs, len);
    }

    public byte[] digest() {
        return messageDigest.digest();
    }

    public byte[] digest(byte[] buf) {
        return messageDigest.digest(buf);
    }

    public void reset() {
        messageDigest.reset();
    }

    public void update(byte byteToUpdate) {
        messageDigest.update(byteToUpdate);
    }

    public void update(byte[] buf) {
        messageDigest.update(buf);
    }

    public void update(byte[] buf, int offs, int len) {
        messageDigest.update(buf, offs, len);
    }
}
