/*
 * Client side of a handshake-and-record protocol. buildHello produces the first record and keeps
 * its body. parseServerHello then handles the reply in one of two ways: for type 10 it stores a
 * seed sent by the server, and for type 2 it derives the session keys and checks the server's MAC.
 * After that, encrypt and decrypt wrap and unwrap data records using AesCipher and a 20-byte MAC.
 * The nonce and kept body from buildHello feed key derivation, and the keys, serverId and counters
 * set there are used by every later record, so buildHello must precede a type-2 parseServerHello,
 * which must succeed before encrypt or decrypt.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64Codec;

import com.dalleria.oms.asm.storage.DbSchema;

import java.io.IOException;

public class ClientSecureChannel {
    /**
     * Identifier taken from a type-2 server hello; encrypt writes it into every record and decrypt
     * requires an exact match.
     */
    byte[] serverId;
    /**
     * Input to SignedRecord, whose certificate key encrypts the nonce; it is set by the
     * constructor or by a type-10 server hello.
     */
    byte[] seed = null;
    byte[] sessionHash = null;
    /**
     * 48 random bytes from buildHello; they leave the client only in encrypted form and later key
     * the master-secret MAC in parseServerHello.
     */
    byte[] nonce = null;
    /**
     * Hello body without its 5-byte header, kept so parseServerHello can hash it at the start of
     * the transcript.
     */
    byte[] packet = null;
    byte[] clientMacKey = null;
    byte[] serverMacKey = null;
    byte[] sendIv = null;
    byte[] recvIv = null;
    byte[] sendKey = null;
    byte[] recvKey = null;
    /**
     * sendSeq is incremented before use, so the first record sent carries 1; recvSeq holds the
     * highest sequence accepted so far.
     */
    int sendSeq = 0;
    int recvSeq = 0;

    public ClientSecureChannel() {
    }

    public ClientSecureChannel(byte[] seed) {
        // The seed is copied, so later changes to the caller's array do not alter it.
        this.seed = new byte[seed.length];
        System.arraycopy(seed, 0, this.seed, 0, seed.length);
    }

    private byte[] encryptSeed() throws CryptoException {
        // Encrypts this.nonce, not the seed, with the key from the certificate built from the
        // seed, so nonce must be set before this call.
        SignedRecord record = new SignedRecord(this.seed);
        BigNumber publicKey = record.createCertificate();
        RsaCipher cipher = new RsaCipher();
        return cipher.encryptWithPublicKey(publicKey, this.nonce);
    }

    private byte[] sha1(byte[] data) {
        Sha1Digest digest = new Sha1Digest();
        byte[] hash = new byte[20];
        digest.update(data, 0, data.length);
        digest.finish(hash, 0);
        return hash;
    }

    public byte[] hmac(byte[] key, byte[] data) {
        MacEngine mac = new MacEngine(key);
        mac.update(data);
        return mac.doFinal();
    }

    // Compares 'length' bytes of both arrays without returning early on the first difference.
    private static boolean macEquals(byte[] received, int offset, byte[] expected, int length) {
        int diff = 0;
        for (int i = 0; i < length; ++i) {
            diff |= received[offset + i] ^ expected[i];
        }
        return diff == 0;
    }

    // Expands the secret into at least 'length' bytes, rounded up to whole 20-byte HMAC blocks.
    private byte[] deriveKeys(int length, byte[] secret, byte[] label) {
        int position = 0;
        byte[] chain = this.hmac(secret, label);
        // Example: length 104 gives 104 % 20 = 4, adding 16 bytes for a 120-byte output of six
        // blocks; a length of 40 stays 40.
        byte[] output = new byte[length + (20 - length % 20 == 20 ? 0 : 20 - length % 20)];
        byte[] blockInput = new byte[20 + label.length];

        while(true) {
            // Each block is the MAC of the current chain value followed by the label; the chain
            // starts as MAC(secret, label) and advances as MAC(secret, chain).
            System.arraycopy(chain, 0, blockInput, 0, 20);
            System.arraycopy(label, 0, blockInput, 20, label.length);
            byte[] block = this.hmac(secret, blockInput);
            System.arraycopy(block, 0, output, position, 20);
            // The loop stops once the block just written fills the last 20 bytes; for 120 bytes
            // that is the block at position 100.
            if (output.length <= position + 20) {
                return output;
            }

            chain = this.hmac(secret, chain);
            position += 20;
        }
    }

    public byte[] buildHello() throws IOException, CryptoException {
        KeyStreamGenerator generator = new KeyStreamGenerator();
        byte[] encryptedNonce;
        // With a seed, a new session hash and nonce are made and the nonce is sent encrypted;
        // without one, the session hash is zeroed and no encrypted nonce is added.
        if (this.seed != null) {
            this.sessionHash = this.sha1(this.seed);
            this.nonce = generator.generate(48);
            encryptedNonce = this.encryptSeed();
        } else {
            encryptedNonce = null;
            if (this.sessionHash == null) {
                this.sessionHash = new byte[20];
            }

            for(int i = 0; i < 20; ++i) {
                this.sessionHash[i] = 0;
            }
        }

        int encryptedLength = encryptedNonce != null ? encryptedNonce.length : 0;
        // The 48 fixed body bytes run from record offset 5 through 52, ending with the one-byte
        // encrypted-nonce length. For example, a 128-byte encrypted nonce gives a 176-byte body
        // and a 181-byte record.
        int bodyLength = 48 + encryptedLength;
        // 5-byte record header followed by the hello body
        byte[] record = new byte[bodyLength + 5];
        record[5] = 2;
        record[6] = 0;
        record[7] = 20;
        // These 20 random bytes are not kept in a field, but they enter the transcript through
        // packet.
        System.arraycopy(generator.generate(20), 0, record, 8, 20);
        record[28] = 1;
        record[29] = 1;
        record[30] = 33;
        record[31] = 0;
        System.arraycopy(this.sessionHash, 0, record, 32, 20);
        if (encryptedNonce != null) {
            record[52] = (byte)encryptedNonce.length;
            System.arraycopy(encryptedNonce, 0, record, 53, encryptedNonce.length);
        } else {
            record[52] = 0;
        }

        // The body is copied out before the header bytes are written, so packet holds exactly the
        // bytes from offset 5 onward.
        this.packet = new byte[bodyLength];
        System.arraycopy(record, 5, this.packet, 0, bodyLength);
        record[0] = 1;
        record[1] = 2;
        record[2] = 0;
        // The big-endian length counts only the body, not the 5-byte header.
        record[3] = (byte)(bodyLength >>> 8 & 255);
        record[4] = (byte)(bodyLength & 255);
        return record;
    }

    public int parseServerHello(byte[] message) throws IOException, CryptoException {
        byte type = message[0];
        // Byte 1 must be 2, and the declared body length plus its header must fit in what was
        // received; extra trailing bytes are not rejected here.
        if (message[1] != 2) {
            throw new CryptoException(MessageDecoder.decode(""));
        } else if (((message[3] & 255) << 8 | message[4] & 255) + 5 > message.length) {
            throw new CryptoException(DbSchema.decodeString(""));
        } else {
            int offset = 5;
            switch(type) {
                case 2:
                    if (message[5] != 2) {
                        throw new CryptoException(MessageDecoder.decode("") + message[5]);
                    }

                    // Byte 7 is the length of a field starting there. hintLength counts that
                    // length byte and its contents, and position is set to the serverId length
                    // byte that follows.
                    int hintLength = (message[7] & 255) + 1;
                    int position = (message[7] & 255) + 1 + 7;
                    // Room for the serverId field, the three fixed bytes and two 20-byte fields is
                    // checked before any of them is read.
                    if (position >= message.length || position + 1 + (message[position] & 255) + 3 + 20 + 20 > message.length) {
                        throw new CryptoException(DbSchema.decodeString(""));
                    }

                    this.serverId = new byte[message[position] & 255];
                    System.arraycopy(message, position + 1, this.serverId, 0, message[position] & 255);
                    // The serverId length byte and its contents directly follow the first field,
                    // so hintLength grows to cover one contiguous run from byte 7.
                    hintLength += this.serverId.length + 1;
                    position += this.serverId.length + 1;
                    if (message[position] != 1 || message[position + 1] != 33 || message[position + 2] != 0) {
                        throw new CryptoException(DbSchema.decodeString(""));
                    }

                    // The three fixed bytes are skipped and are not part of hint.
                    position += 3;
                    // hint joins the run starting at byte 7 with the 20 bytes after the fixed
                    // bytes; it serves both as the master-secret input and as the expansion label.
                    byte[] hint = new byte[hintLength + 20];
                    System.arraycopy(message, 7, hint, 0, hintLength);
                    System.arraycopy(message, position, hint, hintLength, 20);
                    position += 20;
                    // The transcript is the kept hello body followed by the server message from
                    // byte 5 up to, but not including, its final 20 bytes.
                    byte[] transcript = new byte[this.packet.length + position - 5];
                    System.arraycopy(this.packet, 0, transcript, 0, this.packet.length);
                    System.arraycopy(message, 5, transcript, this.packet.length, message.length - 20 - 5);
                    byte[] sha = this.sha1(transcript);
                    byte[] receivedMac = new byte[20];
                    System.arraycopy(message, position, receivedMac, 0, 20);
                    // The master secret is the MAC keyed by the nonce over hint. deriveKeys
                    // expands it to 104 bytes, which are split in order into the client MAC key,
                    // server MAC key, send IV, receive IV, send key and receive key.
                    byte[] keyblock = this.deriveKeys(104, this.hmac(this.nonce, hint), hint);
                    this.clientMacKey = new byte[20];
                    this.serverMacKey = new byte[20];
                    this.sendIv = new byte[16];
                    this.recvIv = new byte[16];
                    this.sendKey = new byte[16];
                    this.recvKey = new byte[16];
                    System.arraycopy(keyblock, 0, this.clientMacKey, 0, 20);
                    System.arraycopy(keyblock, 20, this.serverMacKey, 0, 20);
                    System.arraycopy(keyblock, 40, this.sendIv, 0, 16);
                    System.arraycopy(keyblock, 56, this.recvIv, 0, 16);
                    System.arraycopy(keyblock, 72, this.sendKey, 0, 16);
                    System.arraycopy(keyblock, 88, this.recvKey, 0, 16);
                    // Both counters restart with the new keys, so the first record in each
                    // direction is accepted at sequence 1.
                    this.sendSeq = 0;
                    this.recvSeq = 0;
                    // The expected MAC is keyed with serverMacKey over the transcript digest. All
                    // keys are already stored in the fields before this comparison, whether or not
                    // it passes.
                    byte[] expectedMac = this.hmac(this.serverMacKey, sha);

                    if (!macEquals(receivedMac, 0, expectedMac, 20)) {
                        throw new CryptoException(MessageDecoder.decode(""));
                    }

                    return 1;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                default:
                    throw new CryptoException(DbSchema.decodeString("") + type + MessageDecoder.decode(""));
                case 10:
                    // Type 10 skips the length-prefixed field at byte 5, then requires marker 1
                    // and a 2-byte big-endian seed length that fits in the message.
                    offset += message[offset] + 1;
                    byte marker = message[offset];
                    ++offset;
                    if (marker != 1) {
                        throw new CryptoException(MessageDecoder.decode(""));
                    }

                    int seedLength = (message[offset] & 255) << 8 | message[offset + 1] & 255;
                    offset += 2;
                    if (offset + seedLength > message.length) {
                        throw new CryptoException(MessageDecoder.decode(""));
                    }

                    // The server's seed replaces any earlier one, so a following buildHello
                    // encrypts its nonce with the key from this seed's certificate. This path sets
                    // no session keys and returns -100 rather than 1.
                    this.seed = new byte[seedLength];
                    System.arraycopy(message, offset, this.seed, 0, seedLength);
                    this.sessionHash = this.sha1(this.seed);
                    BaseRecord rec = new BaseRecord(this.seed);
                    rec.process();
                    return -100;
            }
        }
    }

    public int parseServerHello(String encoded) throws IOException, CryptoException {
        byte[] message = Base64Codec.decode(encoded, Base64Codec.noOptions);
        return this.parseServerHello(message);
    }

    public byte[] encrypt(byte[] data) throws IOException, CryptoException {
        if (data != null && data.length != 0) {
            // Payloads must be under 32768 bytes to stay within the 2-byte length field.
            if (data.length >= 32768) {
                throw new CryptoException(DbSchema.decodeString(""));
            } else {
                // Padding is always 1 to 16 bytes, each holding the padding count. A 10-byte
                // payload (16 bytes with its 6-byte prefix) gets a full 16, and a 20-byte one gets
                // 6; both give 32 bytes.
                int padding = 16 - (data.length + 2 + 4) % 16;
                // sequence number (4) + length (2) + data + padding
                byte[] plain = new byte[data.length + 6 + padding];
                ++this.sendSeq;
                plain[0] = (byte)(this.sendSeq >> 24 & 255);
                plain[1] = (byte)(this.sendSeq >> 16 & 255);
                plain[2] = (byte)(this.sendSeq >> 8 & 255);
                plain[3] = (byte)(this.sendSeq & 255);
                plain[4] = (byte)(data.length >> 8 & 255);
                plain[5] = (byte)(data.length & 255);
                System.arraycopy(data, 0, plain, 6, data.length);

                for(int i = 0; i < padding; ++i) {
                    plain[data.length + 6 + i] = (byte)padding;
                }

                AesCipher cipher = new AesCipher();
                byte[] ciphertext = cipher.encrypt(plain, this.sendKey, this.sendIv);
                // The record holds a 5-byte header, the id length byte, the id, a 2-byte
                // ciphertext length, the ciphertext and a 20-byte MAC. For example, a 4-byte id
                // and 32-byte ciphertext give 8 + 4 + 32 + 20 = 64 bytes.
                byte[] record = new byte[8 + this.serverId.length + ciphertext.length + 20];
                record[5] = (byte)this.serverId.length;
                System.arraycopy(this.serverId, 0, record, 6, this.serverId.length);
                int position = 6 + this.serverId.length;
                int next = position + 1;
                record[position] = (byte)(ciphertext.length >> 8 & 255);
                position = next + 1;
                record[next] = (byte)(ciphertext.length & 255);
                System.arraycopy(ciphertext, 0, record, position, ciphertext.length);
                position += ciphertext.length;
                // The MAC covers everything after the header up to the MAC itself, so it is
                // computed over the ciphertext rather than the plaintext.
                byte[] macInput = new byte[this.serverId.length + 3 + ciphertext.length];
                System.arraycopy(record, 5, macInput, 0, macInput.length);
                byte[] mac = this.hmac(this.clientMacKey, macInput);
                System.arraycopy(mac, 0, record, position, 20);
                record[0] = 3;
                record[1] = 2;
                record[2] = 0;
                // The header length counts the bytes after the header: 59 in the example above.
                record[3] = (byte)(position + 20 - 5 >> 8 & 255);
                record[4] = (byte)(position + 20 - 5 & 255);
                return record;
            }
        } else {
            throw new CryptoException(MessageDecoder.decode(""));
        }
    }

    public String encryptToString(byte[] data) throws IOException, CryptoException {
        byte[] record = this.encrypt(data);
        return new String(Base64Codec.encode(record, Base64Codec.noOptions));
    }

    public byte[] decrypt(byte[] message) throws IOException, CryptoException {
        if (message != null && message.length != 0) {
            if (message[0] != 3) {
                throw new CryptoException(MessageDecoder.decode(""));
            } else if (message[1] != 2) {
                throw new CryptoException(DbSchema.decodeString(""));
            } else {
                int bodyLength = (message[3] & 255) << 8 | message[4] & 255;
                // Unlike parseServerHello, decrypt requires the declared length to match the
                // received size exactly.
                if (bodyLength + 5 != message.length) {
                    throw new CryptoException(MessageDecoder.decode(""));
                } else {
                    byte idLength = message[5];
                    if (this.serverId.length != idLength) {
                        throw new CryptoException(DbSchema.decodeString(""));
                    } else {
                        for(int i = 0; i < idLength; ++i) {
                            if (message[6 + i] != this.serverId[i]) {
                                throw new CryptoException(MessageDecoder.decode(""));
                            }
                        }

                        int offset = 6 + idLength;
                        if (bodyLength < idLength + 3 + 20) {
                            throw new CryptoException(MessageDecoder.decode(""));
                        }

                        // The MAC over bytes 5 up to the final 20 is checked with serverMacKey
                        // before anything is decrypted; encrypt uses clientMacKey on the sending
                        // side.
                        byte[] macInput = new byte[bodyLength - 20];
                        System.arraycopy(message, 5, macInput, 0, macInput.length);
                        byte[] expectedMac = this.hmac(this.serverMacKey, macInput);

                        if (!macEquals(message, macInput.length + 5, expectedMac, 20)) {
                            throw new CryptoException(DbSchema.decodeString(""));
                        }

                        int cipherLength = (message[offset] & 255) << 8 | message[offset + 1] & 255;
                        offset += 2;
                        // The ciphertext must end no later than where the MAC begins.
                        if (offset + cipherLength > message.length - 20) {
                            throw new CryptoException(MessageDecoder.decode(""));
                        }

                        byte[] ciphertext = new byte[cipherLength];
                        System.arraycopy(message, offset, ciphertext, 0, ciphertext.length);
                        AesCipher cipher = new AesCipher();
                        byte[] plain = cipher.decrypt(ciphertext, this.recvKey, this.recvIv);
                        // The last plaintext byte is read as the padding count and must be at most
                        // 16; the payload itself is cut by the 2-byte length field, not by the
                        // padding.
                        if (plain[plain.length - 1] <= 16) {
                            int sequence = 0;

                            for(int i = 0; i < 4; ++i) {
                                sequence = sequence << 8 | plain[i] & 255;
                            }

                            // Sequence numbers must strictly increase, so a repeated or older
                            // record is rejected, while a gap is accepted and moves recvSeq
                            // forward.
                            if (sequence <= this.recvSeq) {
                                throw new CryptoException(DbSchema.decodeString(""));
                            } else {
                                this.recvSeq = sequence;
                                int dataLength = (plain[4] & 255) << 8 | plain[5] & 255;
                                if (dataLength + 6 > plain.length) {
                                    throw new CryptoException(DbSchema.decodeString(""));
                                }

                                byte[] data = new byte[dataLength];
                                System.arraycopy(plain, 6, data, 0, data.length);
                                return data;
                            }
                        } else {
                            throw new CryptoException(MessageDecoder.decode("") + plain[plain.length - 1]);
                        }
                    }
                }
            }
        } else {
            throw new CryptoException(DbSchema.decodeString(""));
        }
    }

    public byte[] decrypt(String encoded) throws IOException, CryptoException {
        byte[] message = Base64Codec.decode(encoded, Base64Codec.noOptions);
        return this.decrypt(message);
    }

    public byte[] appendEncrypted(byte[] hs, byte[] data, byte[] cert) throws IOException, CryptoException {
        // This method uses no session state: it encrypts data with the key from the certificate
        // built from cert and returns hs followed by that ciphertext in a new array.
        SignedRecord rec = new SignedRecord(cert);
        BigNumber pub = rec.createCertificate();
        RsaCipher enc = new RsaCipher();
        byte[] ciphertext = enc.encryptWithPublicKey(pub, data);
        byte[] out = new byte[hs.length + ciphertext.length];
        System.arraycopy(hs, 0, out, 0, hs.length);
        System.arraycopy(ciphertext, 0, out, 0 + hs.length, ciphertext.length);
        return out;
    }
}
