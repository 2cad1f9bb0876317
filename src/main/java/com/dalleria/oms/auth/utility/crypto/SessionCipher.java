/*
 * Sets up an encrypted session. generatePublicKey and computeSharedSecret obtain Diffie-Hellman
 * values through native calls. computeSharedSecret then derives the AES key, IV and MAC key from
 * the shared secret with chained SHA-1. encrypt and decrypt read those fields, so
 * computeSharedSecret has to run first on the same instance.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.database.PaletteColumns;

// ================================================================
// 세션 암호화 (Diffie-Hellman 키 교환 → 세션 키 유도)
// ================================================================
public class SessionCipher {

    public byte[] sharedSecret;
    public byte[] aesKey;
    public byte[] aesIv;
    public byte[] macKey;

    public SessionCipher() {
        // The sizes are 128 bytes for the DH secret, 16 each for the AES key and IV, and 20 for
        // the MAC key, matching what deriveKeys copies in.
        this.sharedSecret = new byte[128];
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[20];
    }

    public byte[] generatePublicKey() {
        final byte[] publicKey = new byte[128];
        KSNative.nativeGetDHPubKey(publicKey);
        return publicKey;
    }

    public byte[] computeSharedSecret(final byte[] peerPublicKey) {
        KSNative.nativeGetDHK(this.sharedSecret, peerPublicKey);
        this.deriveKeys();
        return this.sharedSecret;
    }

    public byte[] encrypt(final byte[] data) {
        int n = data.length % 16;
        byte[] padding_block = null;

        // Padding always adds 1 to 16 bytes, each holding the pad count. A 20-byte input gets 12
        // bytes of value 12 (total 32); a 32-byte input gets a whole extra block of sixteen 16s
        // (total 48).
        n = 16 - n;

        padding_block = new byte[data.length + n];

        System.arraycopy(data, 0, padding_block, 0, data.length);

        int i = 0;
        while (i < n) {
            padding_block[data.length + i++] = (byte) n;
        }

        try {

            final AesCipher aesCipher = new AesCipher();
            padding_block = aesCipher.encrypt(padding_block, this.aesIv, this.aesKey);
            return padding_block;

        } catch (final Exception e) {
            // Failures are logged and reported as a null return.
            CryptoLog.log(e.toString());
        }

        return null;
    }

    public byte[] decrypt(final byte[] data) {
        byte[] sb = null;

        try {
            final AesCipher aesCipher = new AesCipher();
            final byte[] decrypted = aesCipher.decrypt(data, this.aesIv, this.aesKey);

            // The last decrypted byte gives how many padding bytes to strip from the end.
            final byte padding_cnt = decrypted[decrypted.length - 1];
            if (padding_cnt > 16) {
                CryptoLog.log(PaletteColumns.decodeString(""));
            }

            sb = new byte[decrypted.length - padding_cnt];
            System.arraycopy(decrypted, 0, sb, 0, decrypted.length - padding_cnt);

            return sb;
        } catch (final Exception e) {
            CryptoLog.log(e.toString());
        }

        // If an exception was caught, sb is still null here.
        return sb;
    }

    private void deriveKeys() {
        final Sha1Digest sha1 = new Sha1Digest();
        final byte[] secret_1 = this.sharedSecret;
        // Three chained digests give 60 bytes: K1 = SHA-1(secret), K2 = SHA-1(K1), K3 = SHA-1(K2).
        final byte[] dK1 = sha1.digest(secret_1);
        final byte[] dK2 = sha1.digest(dK1);
        final byte[] dK3 = sha1.digest(dK2);

        // 60 bytes의 shared key 생성
        final byte[] keys = new byte[60];
        System.arraycopy(dK1, 0, keys, 0, 20);
        System.arraycopy(dK2, 0, keys, 20, 20);
        System.arraycopy(dK3, 0, keys, 40, 20);

        // Bytes 0–15 become the AES key, 16–31 the IV and 32–51 the MAC key.
        System.arraycopy(keys, 0, this.aesKey, 0, 16);
        System.arraycopy(keys, 16, this.aesIv, 0, 16);
        System.arraycopy(keys, 32, this.macKey, 0, 20);
    }
}
