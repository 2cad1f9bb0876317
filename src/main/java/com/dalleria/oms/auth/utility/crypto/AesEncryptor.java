package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64Codec;

/**
 * RsaEnvelopeCipher's envelope: the block it builds is seed (20) | pv (16) | iv (16) | message. The
 * message is encrypted with AES-CBC under pv and iv (padded with the pad length, as RsaEnvelopeCipher's
 * decrypt reads it back), the seed, pv and iv header with the RSA public key given as DER; the result,
 * header first, in Base64.
 */
public class AesEncryptor {

    public String encrypt(byte[] block, byte[] publicKey) throws CryptoException {
        byte[] header = new byte[52];
        System.arraycopy(block, 0, header, 0, 52);
        byte[] pv = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(block, 20, pv, 0, 16);
        System.arraycopy(block, 36, iv, 0, 16);
        int messageLength = block.length - 52;
        int padding = 16 - messageLength % 16;
        byte[] padded = new byte[messageLength + padding];
        System.arraycopy(block, 52, padded, 0, messageLength);
        for (int i = messageLength; i < padded.length; i++) {
            padded[i] = (byte) padding;
        }
        byte[] body = new AesCipher().encrypt(padded, pv, iv);
        byte[] head = new RsaCipher().encryptWithPublicKey(new BigNumber(publicKey), header);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return new String(Base64Codec.encode(out, Base64Codec.noOptions));
    }
}
