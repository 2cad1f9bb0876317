/*
 * Builds and parses the messages of a client-side signing exchange that runs over a
 * ClientSecureChannel. Each request starts with a 21-byte header, is built from big-endian
 * length-prefixed fields and goes out through the transport's encrypt; each response comes back
 * through its decrypt and is parsed into fields. Inner payloads are also AES-wrapped with iv and
 * key, which deriveKeys fills only inside the two key-request builders, so encryptBlock,
 * decryptBlock and the MAC check depend on one of those having run first. Parsers store
 * sessionKey, records, messageType, mode, certificates, keys and signatures in fields that later
 * builders read, chiefly encryptRequest.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.auth.database.PaletteColumns;

import java.io.IOException;

/**
 * One instance carries the state of one exchange: the derived AES and MAC keys, the identity used
 * in every header, and whatever the most recent response parser stored.
 */
public class HsmChannel {
    private static final int userIdLength = 20;
    private static final int digestLength = 32;
    private static final String emptyString = "";
    /**
     * iv, key and macKey are allocated by every constructor at exactly the sizes deriveKeys copies
     * into (16, 16 and 20 bytes), and are overwritten in place rather than replaced.
     */
    private byte[] iv;
    private byte[] key;
    private byte[] macKey;
    /**
     * Length of the first length-prefixed field of a handleResponse or loadResponseData body, read
     * as an unsigned 16-bit big-endian value.
     */
    private int payloadLength;
    protected byte[] signature;
    /**
     * Last byte of the plaintext seen by handleResponse; values 2 to 7 are error statuses,
     * anything else means the body layout follows.
     */
    private byte statusCode;
    /**
     * Bytes of the first length-prefixed response field; the key-request builders hand it to
     * BigNumber and to nativeEmeEncrypt, so a response must be parsed before either builder runs.
     */
    private byte[] sessionKey;
    /**
     * Taken from the first byte of the outer plaintext in loadSessionData or loadServerKeys; it
     * picks both the parseCertificates layout and the signing branch in encryptRequest.
     */
    protected byte messageType;
    /**
     * First body byte of handleResponse or loadResponseData; encryptRequest calls signWithNative
     * when it is 1 and signWithOtherNative otherwise.
     */
    protected byte mode;
    /**
     * Filled by parseCertificates for types -1, 1, 2, 3, 17, 18 and 19; encryptRequest indexes it
     * up to count.
     */
    protected byte[][] certificates;
    /**
     * shortKeys (20 bytes each) and keys (32 bytes each) are filled in pairs for types 4 and 20;
     * encryptRequest picks shortKeys when the certificate gives 128 and keys otherwise.
     */
    protected byte[][] shortKeys;
    protected byte[][] keys;
    /**
     * headerData and trailerData hold the two MAC-covered fields that verifyResponse extracts.
     */
    byte[] headerData;
    byte[] trailerData;
    protected byte[] serverRandom;
    private byte[] rawRecords;
    protected byte[][] records;
    /**
     * Entry count read from one unsigned byte by parseCertificates for types 17 to 20, so it lies
     * between 0 and 255.
     */
    protected int count;
    protected int recordCount;
    /**
     * Set to -102 when encryptRequest fails during signing; it is never reset, so it keeps that
     * value for later calls.
     */
    protected int errorCode = 0;
    private String userId;

    /**
     * All outer encryption, decryption and HMAC work goes through this channel, so every builder
     * and parser here shares its session.
     */
    private ClientSecureChannel transport = new ClientSecureChannel();

    /**
     * Leaves phone data as it is; the header still reads whatever PhoneInfo currently holds.
     */
    public HsmChannel() {
        iv = new byte[16];
        key = new byte[16];
        macKey = new byte[20];
    }

    public HsmChannel(Context context) {
        iv = new byte[16];
        key = new byte[16];
        macKey = new byte[20];

        // Also gathers SIM details through PhoneInfo before any message is built.
        PhoneInfo.collectSimInfo(context);
    }

    public HsmChannel(String p, Context context) {
        iv = new byte[16];
        key = new byte[16];
        macKey = new byte[20];

        // Stores the given number in PhoneInfo, and getPaddedUserId reads it back from there for
        // every header.
        PhoneInfo.storePhoneNumber(p, context);
    }

    protected byte[] encryptPayload(byte[] raw) throws IOException, CryptoException {
        return transport.encrypt(raw);
    }

    protected byte[] decryptPayload(byte[] data) throws IOException, CryptoException {
        return transport.decrypt(data);
    }

    /**
     * The hello and server-hello pair is handled entirely by the transport; its int result is
     * passed back unchanged.
     */
    protected byte[] createHandshake() throws IOException, CryptoException {
        return transport.buildHello();
    }

    protected int applyInitResponse(byte[] packet) throws IOException, CryptoException {
        return transport.parseServerHello(packet);
    }

    /**
     * Produces the 21-byte header followed by five zero bytes, 26 bytes in all, and returns it
     * without passing it through the transport's encrypt, unlike every other builder here.
     */
    protected byte[] buildPaddedRequest() throws IOException, CryptoException {
        byte[] hdr = buildHeader();
        byte[] buffer = new byte[hdr.length + 5];
        System.arraycopy(hdr, 0, buffer, 0, hdr.length);
        return buffer;
    }

    protected byte[] createEncryptedRequest() throws IOException, CryptoException {
        byte[] header = buildHeader();
        return transport.encrypt(header);
    }

    /**
     * The text is sent as a 2-byte big-endian length followed by its bytes, in the platform
     * default charset. "abc" gives 21 + 2 + 3 = 26 bytes. A null string gives the header plus two
     * zero bytes, 23 bytes, which is the same as the empty string.
     */
    protected byte[] buildTextRequest(String str) throws IOException, CryptoException {
        byte[] prefix = buildHeader();
        if (str != null) {
            byte[] textBytes = str.getBytes();
            CryptoLog.log("" + PaletteColumns.decodeString("") + str);
            CryptoLog.log("" + Extension.decryptString("") + prefix.length);

            // The 21 stands for the header, whose length buildHeader fixes at 21, so msg is sized
            // as header plus length field plus text.
            int len = 2 + textBytes.length + 21;
            byte[] msg = new byte[len];
            System.arraycopy(prefix, 0, msg, 0, prefix.length);
            int pos = prefix.length;
            msg[pos++] = (byte) ((textBytes.length >> 8) & 0xff);
            msg[pos++] = (byte) (textBytes.length & 0xff);
            System.arraycopy(textBytes, 0, msg, pos, textBytes.length);
            int pos2 = textBytes.length;

            CryptoLog.log("" + PaletteColumns.decodeString("") + textBytes.length);
            CryptoLog.log("" + Extension.decryptString("") + len);
            return transport.encrypt(msg);
        } else {
            CryptoLog.log("" + PaletteColumns.decodeString("") + str);
            CryptoLog.log("" + Extension.decryptString("") + prefix.length);

            int len = prefix.length + 2;
            byte[] msg = new byte[len];
            System.arraycopy(prefix, 0, msg, 0, prefix.length);
            int pos = prefix.length;
            msg[pos++] = 0;
            msg[pos++] = 0;
            return transport.encrypt(msg);
        }
    }

    /**
     * Returns a negative code for status bytes 2 to 7 (2→-501, 3→-502, 4→-504, 5→-505, 6→-506,
     * 7→-507) and 0 otherwise, after parsing the body into mode, sessionKey and records. Truncated
     * or inconsistent bodies raise IOException through checkRange or the record scan.
     */
    protected int handleResponse(byte[] packet) throws IOException, CryptoException, Exception {
        int acc = 0;
        byte[] plain = transport.decrypt(packet);
        // At least one byte must exist before the last byte is read as the status.
        checkRange(plain, 0, 1);
        CryptoLog.logBytes("" + PaletteColumns.decodeString(""), plain);
        CryptoLog.log("" + Extension.decryptString("") + (plain.length - 1));
        CryptoLog.log("" + PaletteColumns.decodeString("") + plain.length);
        statusCode = plain[plain.length - 1];
        CryptoLog.log("" + Extension.decryptString("") + statusCode);

        switch (statusCode) {
            case 3:
                CryptoLog.log("" + Extension.decryptString(""));
                acc = -502;
                break;
            case 5:
                CryptoLog.log("" + Extension.decryptString(""));
                acc = -505;
                break;
            case 7:
                CryptoLog.log("" + Extension.decryptString(""));
                acc = -507;
                break;
            case 2:
                CryptoLog.log("" + PaletteColumns.decodeString(""));
                acc = -501;
                break;
            case 4:
                CryptoLog.log("" + PaletteColumns.decodeString(""));
                acc = -504;
                break;
            case 6:
                CryptoLog.log("" + PaletteColumns.decodeString(""));
                acc = -506;
                break;
            default:
                int pos = 0;
                // The body starts with mode and a 2-byte length, so three bytes are needed before
                // any of them are read.
                checkRange(plain, 0, 3);
                mode = plain[pos++];
                CryptoLog.log("" + PaletteColumns.decodeString("") + mode);

                payloadLength = (plain[pos++] & 0xff) << 8;
                payloadLength += plain[pos++] & 0xff;
                CryptoLog.log("" + Extension.decryptString("") + payloadLength);

                // The +2 also makes sure the 2-byte record-block length that follows sessionKey is
                // present.
                checkRange(plain, pos, payloadLength + 2);
                sessionKey = new byte[payloadLength];
                System.arraycopy(plain, pos, sessionKey, 0, payloadLength);
                pos += payloadLength;

                int offset = (plain[pos++] & 0xff) << 8;
                offset += plain[pos++] & 0xff;
                CryptoLog.log("" + PaletteColumns.decodeString("") + offset);

                acc = 0;
                if (offset != 0) {
                    checkRange(plain, pos, offset);
                    // A non-empty record block must hold at least its 2-byte record count and one
                    // further byte that the parser skips.
                    if (offset < 3) {
                        throw new IOException();
                    }
                    rawRecords = new byte[offset];
                    System.arraycopy(plain, pos, rawRecords, 0, offset);
                    pos += offset;
                } else {
                    CryptoLog.log("" + Extension.decryptString(""));
                }

                acc = 0;
                if (offset != 0) {
                    // The record block is a 2-byte big-endian count, one skipped byte, then
                    // records. Each record ends at its second ';'. For the bytes "a;b;c;d;" and a
                    // count of 2, the scan finds the second ';' at index 3 and keeps "a;b", then
                    // starts at 4 and keeps "c;d".
                    byte[] metaSlice = new byte[offset - 3];
                    int rec = (rawRecords[0] & 0xff) << 8;
                    recordCount = rec + (rawRecords[1] & 0xff);
                    records = new byte[recordCount][];
                    System.arraycopy(rawRecords, 3, metaSlice, 0, offset - 3);

                    int start = 0;
                    int end = 0;
                    for (int i = 0; i < recordCount; i++) {
                        end = start;
                        // a record runs up to its second ';', which is not copied
                        for (int k = 0; k < 2; ) {
                            // Reaching the end of the slice before two ';' are found means fewer
                            // records than the count promised, and the parse fails with
                            // IOException.
                            if (end >= metaSlice.length) {
                                throw new IOException();
                            }
                            if (metaSlice[end] == 0x3b) {
                                k++;
                            }
                            end++;
                        }
                        records[i] = new byte[end - start - 1];
                        System.arraycopy(metaSlice, start, records[i], 0, records[i].length);
                        start = end;
                    }
                } else {
                    // With an empty record block, records keeps whatever an earlier response left
                    // in it; only recordCount is set to 0.
                    recordCount = 0;
                }
        }
        return acc;
    }

    /**
     * Parses the same body layout as the non-error branch of handleResponse, but without a
     * trailing status byte and without returning a code; it updates the same fields.
     */
    protected void loadResponseData(byte[] packet) throws IOException, CryptoException, Exception {
        byte[] plain = transport.decrypt(packet);
        CryptoLog.logBytes("" + Extension.decryptString(""), plain);

        checkRange(plain, 0, 3);
        mode = plain[0];
        CryptoLog.log("" + PaletteColumns.decodeString("") + plain);
        CryptoLog.log("" + Extension.decryptString("") + mode);

        payloadLength = (plain[1] & 0xff) << 8;
        payloadLength += plain[2] & 0xff;
        CryptoLog.log("" + PaletteColumns.decodeString("") + payloadLength);

        checkRange(plain, 3, payloadLength + 2);
        sessionKey = new byte[payloadLength];
        System.arraycopy(plain, 3, sessionKey, 0, payloadLength);
        int pos = payloadLength + 3;

        int offset = (plain[pos++] & 0xff) << 8;
        offset += plain[pos++] & 0xff;
        CryptoLog.log("" + Extension.decryptString("") + offset);

        if (offset != 0) {
            checkRange(plain, pos, offset);
            if (offset < 3) {
                throw new IOException();
            }
            rawRecords = new byte[offset];
            System.arraycopy(plain, pos, rawRecords, 0, offset);
            pos += offset;
        } else {
            CryptoLog.log("" + PaletteColumns.decodeString(""));
        }

        if (offset != 0) {
            byte[] metaSlice = new byte[offset - 3];
            int rec = (rawRecords[0] & 0xff) << 8;
            recordCount = rec + (rawRecords[1] & 0xff);
            records = new byte[recordCount][];
            System.arraycopy(rawRecords, 3, metaSlice, 0, offset - 3);

            int start = 0;
            int end = 0;
            for (int i = 0; i < recordCount; i++) {
                end = start;
                // a record runs up to its second ';', which is not copied
                for (int k = 0; k < 2; ) {
                    if (end >= metaSlice.length) {
                        throw new IOException();
                    }
                    if (metaSlice[end] == 0x3b) {
                        k++;
                    }
                    end++;
                }
                records[i] = new byte[end - start - 1];
                System.arraycopy(metaSlice, start, records[i], 0, records[i].length);
                start = end;
            }
        } else {
            recordCount = 0;
        }
    }

    /**
     * Generates 48 bytes, derives iv, key and macKey from them, and passes them with sessionKey to
     * nativeEmeEncrypt. The message is the header, tag byte 89, a 2-byte length of the wrapped
     * block, the block, then a 1-byte length and the AES-encrypted padded user id.
     */
    protected byte[] buildEncryptedKeyRequest() throws IOException, CryptoException {
        byte[] hdr = buildHeader();
        byte[] ksBuf = new KeyStreamGenerator().generate(48);
        deriveKeys(ksBuf);

        BigNumber bn = new BigNumber(sessionKey);
        // The wrapped block is 128 bytes when the BigNumber built from sessionKey has an
        // exponentLength of at most 33, and 256 bytes otherwise. Its size is sent in the 2-byte
        // field below.
        int keyLen = bn.exponentLength <= 33 ? 128 : 256;
        byte[] wrapped = new byte[keyLen];
        // A non-zero native result is only logged; the message is still built and sent with
        // whatever the buffer holds.
        if (KSNative.nativeEmeEncrypt(wrapped, sessionKey, sessionKey.length, ksBuf, ksBuf.length) != 0) {
            CryptoLog.logWarning("" + Extension.decryptString(""));
        }

        // The 20-byte padded id gains 12 bytes of padding to fill 32 bytes before AES, and its
        // encrypted length must fit the single length byte written below.
        byte[] encUid = encryptBlock(getPaddedUserId());
        int total = hdr.length + 1 + 2 + keyLen + 1 + encUid.length;
        byte[] msg = new byte[total];

        int pos = 0;
        System.arraycopy(hdr, 0, msg, pos, hdr.length);
        pos += hdr.length;
        msg[pos++] = (byte) 89;
        msg[pos++] = (byte) ((keyLen >> 8) & 0xff);
        msg[pos++] = (byte) (keyLen & 0xff);
        System.arraycopy(wrapped, 0, msg, pos, keyLen);
        pos += keyLen;
        msg[pos++] = (byte) encUid.length;
        System.arraycopy(encUid, 0, msg, pos, encUid.length);
        return transport.encrypt(msg);
    }

    /**
     * Returns 0 for an empty array and -1 for any other; a null array throws NullPointerException
     * on the length read.
     */
    public int checkEmptyPayload(byte[] raw) throws IOException, CryptoException {
        return raw.length == 0 ? 0 : -1;
    }

    /**
     * Same layout and key derivation as buildEncryptedKeyRequest, differing only in the tag byte,
     * 78 instead of 89, and the warning text.
     */
    protected byte[] buildNewKeyRequest() throws IOException, CryptoException {
        byte[] hdr = buildHeader();
        byte[] ks = new KeyStreamGenerator().generate(48);
        deriveKeys(ks);

        BigNumber bn = new BigNumber(sessionKey);
        int keyBits = bn.exponentLength <= 33 ? 128 : 256;
        byte[] enc = new byte[keyBits];

        if (KSNative.nativeEmeEncrypt(enc, sessionKey, sessionKey.length, ks, ks.length) != 0) {
            CryptoLog.logWarning("" + PaletteColumns.decodeString(""));
        }

        byte[] uid = encryptBlock(getPaddedUserId());
        byte[] packet = new byte[hdr.length + 1 + 2 + enc.length + 1 + uid.length];

        int pos = 0;
        System.arraycopy(hdr, 0, packet, pos, hdr.length);
        pos += hdr.length;
        packet[pos++] = (byte) 78;
        packet[pos++] = (byte) ((keyBits >> 8) & 0xff);
        packet[pos++] = (byte) (keyBits & 0xff);
        System.arraycopy(enc, 0, packet, pos, enc.length);
        pos += enc.length;
        packet[pos++] = (byte) uid.length;
        System.arraycopy(uid, 0, packet, pos, uid.length);
        pos += uid.length;

        return transport.encrypt(packet);
    }

    /**
     * After the transport decrypt, the first two bytes are dropped and the rest is AES-decrypted.
     * That yields a 2-byte length and header field, a 2-byte length and trailer field, then a
     * 1-byte length and MAC. Returns 0 if the MAC equals the transport HMAC under macKey, and -105
     * otherwise.
     */
    protected int verifyResponse(byte[] in) throws IOException, CryptoException, Exception {
        byte[] clear = transport.decrypt(in);
        checkRange(clear, 0, 2);
        byte[] body = new byte[clear.length - 2];
        System.arraycopy(clear, 2, body, 0, body.length);

        // If AES decryption fails, decryptBlock returns null and the checkRange below turns that
        // into IOException.
        byte[] decrypted = decryptBlock(body);
        int pos = 0;

        checkRange(decrypted, 0, 2);
        int hLen = (decrypted[pos++] & 0xff) << 8;
        hLen += decrypted[pos++] & 0xff;

        // The extra 2 reserves room for the trailer length that follows the header field; the +1
        // further on does the same for the MAC length byte.
        checkRange(decrypted, pos, hLen + 2);
        headerData = new byte[hLen];
        System.arraycopy(decrypted, 2, headerData, 0, hLen);
        pos += hLen;

        int tLen = (decrypted[pos++] & 0xff) << 8;
        tLen += decrypted[pos++] & 0xff;

        checkRange(decrypted, pos, tLen + 1);
        trailerData = new byte[tLen];
        System.arraycopy(decrypted, pos, trailerData, 0, tLen);
        pos += tLen;

        int sLen = decrypted[pos++] & 0xff;
        checkRange(decrypted, pos, sLen);
        byte[] sig = new byte[sLen];
        System.arraycopy(decrypted, pos, sig, 0, sLen);

        // The MAC covers both length prefixes and both fields exactly as received. With hLen 3 and
        // tLen 4, the first 3 + 2 + 2 + 4 = 11 decrypted bytes are hashed.
        int combinedLen = hLen + 2 + 2 + tLen;
        byte[] combined = new byte[combinedLen];
        System.arraycopy(decrypted, 0, combined, 0, combinedLen);

        return equalArrays(sig, transport.hmac(macKey, combined)) ? 0 : -105;
    }

    protected byte[] buildRequest() throws IOException, CryptoException {
        byte[] header = buildHeader();
        return transport.encrypt(header);
    }

    /**
     * The outer plaintext carries three leading bytes before an AES-encrypted body, and its first
     * byte is the message type.
     */
    protected void loadSessionData(byte[] data) throws IOException, CryptoException {
        byte[] raw = transport.decrypt(data);
        checkRange(raw, 0, 3);
        byte[] stripped = new byte[raw.length - 3];
        CryptoLog.log("", "" + PaletteColumns.decodeString("") + raw);
        System.arraycopy(raw, 3, stripped, 0, stripped.length);

        byte[] plain = decryptBlock(stripped);
        // messageType must be stored before readCertificates, because parseCertificates chooses
        // its layout from this field.
        messageType = (byte) (raw[0] & 0xff);
        CryptoLog.log("", "" + Extension.decryptString("") + messageType);
        readCertificates(plain);
        CryptoLog.log("", "" + PaletteColumns.decodeString("") + plain);
    }

    /**
     * Reads a payload file and a certificate file from path plus fixed suffixes, signs according
     * to messageType and mode, and sends the AES-wrapped result behind the header. It returns null
     * and sets errorCode to -102 if signing throws. It also returns null, leaving errorCode as it
     * is, when messageType matches none of the cases.
     */
    protected byte[] encryptRequest(String path, byte[] pwd)
            throws IOException, CryptoException, Exception {
        byte[] header = buildHeader();
        byte[] filePayload = FileUtil.readFile(path + PaletteColumns.decodeString(""));
        CryptoLog.logBytes("" + Extension.decryptString(""), filePayload);

        byte[] certBytes = FileUtil.readFile(
                path + PaletteColumns.decodeString(""));
        SignedRecord srec = new SignedRecord(certBytes);

        // The key size passed to every signer is 128 when the certificate's exponentLength is at
        // most 33, and 256 otherwise.
        int keyBits = srec.createCertificate().exponentLength <= 33 ? 128 : 256;
        byte[] signatureBytes = null;

        try {
            CryptoLog.log(Extension.decryptString(""), PaletteColumns.decodeString("") + messageType);
            CryptoLog.log(Extension.decryptString(""), PaletteColumns.decodeString("") + mode);

            switch (messageType) {
                case -1:
                    // Type -1 sends the payload file itself in the signature field instead of a
                    // signature.
                    signatureBytes = new byte[filePayload.length];
                    System.arraycopy(filePayload, 0, signatureBytes, 0, filePayload.length);
                    break;
                case 1:
                case 2:
                case 3:
                    if (mode == 1) {
                        signatureBytes = NativeSigner.signWithNative(certificates[0], path, pwd, keyBits, false);
                    } else {
                        signatureBytes = NativeSigner.signWithOtherNative(certificates[0], path, pwd, keyBits, false);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                    // The multi-entry form is a count byte, then each signature with a 2-byte
                    // length. Two 128-byte signatures give 1 + 2 × (128 + 2) = 261 bytes. The
                    // count fits one byte because parseCertificates read it from one.
                    byte[][] tmp = new byte[count][];
                    int total = 0;
                    int stubByte = 0;
                    for (int i = 0; i < count; i++) {
                        if (mode == 1) {
                            tmp[i] = NativeSigner.signWithNative(certificates[i], path, pwd, keyBits, false);
                        } else {
                            tmp[i] = NativeSigner.signWithOtherNative(certificates[i], path, pwd, keyBits, false);
                        }
                        total += tmp[i].length + 2;
                    }
                    signatureBytes = new byte[1 + total];
                    signatureBytes[0] = (byte) count;
                    stubByte = 1;
                    for (int j = 0; j < count; j++) {
                        signatureBytes[stubByte++] = (byte) ((tmp[j].length >>> 8) & 0xff);
                        signatureBytes[stubByte++] = (byte) (tmp[j].length & 0xff);
                        System.arraycopy(tmp[j], 0, signatureBytes, stubByte, tmp[j].length);
                        stubByte += tmp[j].length;
                    }
                    break;
                case 4:
                    if (mode == 1) {
                        // Types 4 and 20 sign with the key pairs rather than certificates, and
                        // pass true as the last signer argument; the certificate types pass false.
                        if (keyBits == 128) {
                            signatureBytes = NativeSigner.signWithNative(shortKeys[0], path, pwd, keyBits, true);
                        } else {
                            signatureBytes = NativeSigner.signWithNative(keys[0], path, pwd, keyBits, true);
                        }
                    } else if (keyBits == 128) {
                        signatureBytes = NativeSigner.signWithOtherNative(shortKeys[0], path, pwd, keyBits, true);
                    } else {
                        signatureBytes = NativeSigner.signWithOtherNative(keys[0], path, pwd, keyBits, true);
                    }
                    break;
                case 20:
                    byte[][] tmp2 = new byte[count][];
                    int total2 = 0;
                    int stubByte2 = 0;
                    for (int k = 0; k < count; k++) {
                        if (mode == 1) {
                            if (keyBits == 128) {
                                tmp2[k] = NativeSigner.signWithNative(shortKeys[k], path, pwd, keyBits, true);
                            } else {
                                tmp2[k] = NativeSigner.signWithNative(keys[k], path, pwd, keyBits, true);
                            }
                        } else if (keyBits == 128) {
                            tmp2[k] = NativeSigner.signWithOtherNative(shortKeys[k], path, pwd, keyBits, true);
                        } else {
                            tmp2[k] = NativeSigner.signWithOtherNative(keys[k], path, pwd, keyBits, true);
                        }
                        total2 += tmp2[k].length + 2;
                    }
                    signatureBytes = new byte[1 + total2];
                    signatureBytes[0] = (byte) count;
                    stubByte2 = 1;
                    for (int k = 0; k < count; k++) {
                        signatureBytes[stubByte2++] = (byte) ((tmp2[k].length >>> 8) & 0xff);
                        signatureBytes[stubByte2++] = (byte) (tmp2[k].length & 0xff);
                        System.arraycopy(tmp2[k], 0, signatureBytes, stubByte2, tmp2[k].length);
                        stubByte2 += tmp2[k].length;
                    }
                    break;
            }
        } catch (Exception e) {
            CryptoLog.log(Extension.decryptString(""), PaletteColumns.decodeString(""));
            errorCode = -102;
            return null;
        }

        SignatureService sig = new SignatureService();
        try {
            sig.signData(filePayload, pwd);
            // pwd is zeroed only after signData, and nothing below uses it again.
            if (pwd != null && pwd.length > 0) {
                for (int i = 0; i < pwd.length; i++) {
                    pwd[i] = 0;
                }
            }
        } catch (Exception e) {
            CryptoLog.log(Extension.decryptString(""), PaletteColumns.decodeString(""));
            errorCode = -102;
            return null;
        }
        byte[] result = sig.lastResult.getDigest();

        if (signatureBytes == null) {
            return null;
        }

        // Inner payload is a 2-byte signature length and the signatures, a 2-byte certificate
        // length and the certificate file, then a 1-byte digest length and the digest. A 256-byte
        // signature, 900-byte certificate and 32-byte digest give 2 + 256 + 2 + 900 + 1 + 32 =
        // 1193 bytes.
        byte[] payload = new byte[2 + signatureBytes.length + 2 + certBytes.length + 1 + result.length];
        int idx = 0;
        payload[idx++] = (byte) ((signatureBytes.length >>> 8) & 0xff);
        payload[idx++] = (byte) (signatureBytes.length & 0xff);
        System.arraycopy(signatureBytes, 0, payload, idx, signatureBytes.length);
        idx += signatureBytes.length;
        payload[idx++] = (byte) ((certBytes.length >>> 8) & 0xff);
        payload[idx++] = (byte) (certBytes.length & 0xff);
        System.arraycopy(certBytes, 0, payload, idx, certBytes.length);
        idx += certBytes.length;
        payload[idx++] = (byte) (result.length & 0xff);
        System.arraycopy(result, 0, payload, idx, result.length);
        idx += result.length;

        byte[] encrypted = encryptBlock(payload);
        // The AES-wrapped payload is framed once more with its own 2-byte length behind the header
        // before the transport encrypt.
        byte[] finalPacket = new byte[header.length + 2 + encrypted.length];
        idx = 0;
        System.arraycopy(header, 0, finalPacket, idx, header.length);
        idx += header.length;
        finalPacket[idx++] = (byte) ((encrypted.length >>> 8) & 0xff);
        finalPacket[idx++] = (byte) (encrypted.length & 0xff);
        System.arraycopy(encrypted, 0, finalPacket, idx, encrypted.length);
        idx += encrypted.length;

        return transport.encrypt(finalPacket);
    }

    /**
     * A first plaintext byte of 1 maps to -101; any other value maps to 0.
     */
    protected int checkStatus(byte[] in) throws IOException, CryptoException {
        byte[] plain = transport.decrypt(in);
        checkRange(plain, 0, 1);
        return plain[0] == 1 ? -101 : 0;
    }

    protected byte[] buildSessionRequest() throws IOException, CryptoException, Exception {
        byte[] header = buildHeader();
        byte[] enc = transport.encrypt(header);
        return enc;
    }

    /**
     * Stores the field that follows a 2-byte big-endian length, ignores any bytes after it, and
     * always returns 0 once the range checks pass.
     */
    protected int loadServerRandom(byte[] blob) throws IOException, CryptoException, Exception {
        byte[] dec = transport.decrypt(blob);
        checkRange(dec, 0, 2);
        int end = 0;
        end |= (dec[0] & 0xff) << 8;
        end += dec[1] & 0xff;
        checkRange(dec, 2, end);
        serverRandom = new byte[end];
        System.arraycopy(dec, 2, serverRandom, 0, end);
        return 0;
    }

    /**
     * The file read from filename plus a fixed suffix is AES-wrapped and sent after the header
     * with a 2-byte big-endian length.
     */
    protected byte[] buildHashRequest(String filename) throws IOException, CryptoException {
        byte[] header = buildHeader();
        byte[] fileBytes = FileUtil.readFile(filename + Extension.decryptString(""));
        byte[] enc = encryptBlock(fileBytes);
        byte[] packet = new byte[header.length + enc.length + 2];
        int pos = 0;
        System.arraycopy(header, 0, packet, pos, header.length);
        pos += header.length;
        packet[pos++] = (byte) ((enc.length >> 8) & 0xff);
        packet[pos++] = (byte) (enc.length & 0xff);
        System.arraycopy(enc, 0, packet, pos, enc.length);
        pos += enc.length;
        return transport.encrypt(packet);
    }

    /**
     * Same unwrapping as loadSessionData: three leading bytes, type taken from the first, then the
     * AES-decrypted body parsed by readCertificates.
     */
    protected void loadServerKeys(byte[] packet) throws IOException, CryptoException {
        byte[] decrypted = transport.decrypt(packet);
        checkRange(decrypted, 0, 3);
        byte[] body = new byte[decrypted.length - 3];
        System.arraycopy(decrypted, 3, body, 0, body.length);
        byte[] plain = decryptBlock(body);
        messageType = (byte) (decrypted[0] & 0xff);
        readCertificates(plain);
        CryptoLog.log("", "" + PaletteColumns.decodeString("") + plain);
    }

    /**
     * Chains SHA-1 three times (h1 over the input, h2 over h1, h3 over h2) into 60 bytes. Bytes
     * 0–15 become iv, 16–31 become key and 32–51 become macKey, and the last 8 are not used. It
     * always returns 1, and both callers ignore the result.
     */
    private int deriveKeys(byte[] hashInput) {
        Sha1Digest sha = new Sha1Digest();
        byte[] h1 = sha.digest(hashInput);
        byte[] h2 = sha.digest(h1);
        byte[] h3 = sha.digest(h2);
        byte[] concat = new byte[60];
        System.arraycopy(h1, 0, concat, 0, 20);
        System.arraycopy(h2, 0, concat, 20, 20);
        System.arraycopy(h3, 0, concat, 40, 20);
        System.arraycopy(concat, 0, iv, 0, 16);
        System.arraycopy(concat, 16, key, 0, 16);
        System.arraycopy(concat, 32, macKey, 0, 20);
        return 1;
    }

    /**
     * Reads the phone number again on every call, so a later PhoneInfo change alters all following
     * headers.
     */
    private byte[] buildHeader() {
        byte[] uid = getPaddedUserId();
        byte[] out = new byte[21];
        out[0] = PhoneInfo.getOperatorCode();
        System.arraycopy(uid, 0, out, 1, 20);
        return out;
    }

    /**
     * Starts with 20 spaces and copies the phone number over the front only when it is 10, 11 or
     * 12 bytes long; a 10-digit number leaves 10 trailing spaces, and any other length sends all
     * spaces. It also updates userId.
     */
    private byte[] getPaddedUserId() {
        userId = PhoneInfo.getPhoneNumber();
        byte[] idBytes = userId.getBytes();
        byte[] padded = new byte[20];
        for (int i = 19; i >= 0; i--) {
            padded[i] = 0x20;
        }
        if (idBytes.length == 10) {
            System.arraycopy(idBytes, 0, padded, 0, 10);
        } else if (idBytes.length == 11) {
            System.arraycopy(idBytes, 0, padded, 0, 11);
        } else if (idBytes.length == 12) {
            System.arraycopy(idBytes, 0, padded, 0, 12);
        }
        return padded;
    }

    protected int getErrorCode() {
        return errorCode;
    }

    /**
     * Adds 1 to 16 bytes, each holding the pad count, so the length becomes a multiple of 16. 20
     * bytes gain 12 bytes of value 12, and 32 bytes gain a full block of 16. Any cipher exception
     * gives null.
     */
    private byte[] encryptBlock(byte[] data) {
        int block = 16;
        int pad = block - (data.length % block);
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = 0; i < pad; i++) {
            padded[data.length + i] = (byte) pad;
        }
        try {
            AesCipher aes = new AesCipher();
            return aes.encrypt(padded, key, iv);
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Returns the AES output with its padding still attached, and null when decryption fails or
     * yields nothing; callers receive the padded bytes.
     */
    private byte[] decryptBlock(byte[] encrypted) {
        byte[] out = null;
        try {
            AesCipher aes = new AesCipher();
            out = aes.decrypt(encrypted, key, iv);
            if (out == null) {
                return null;
            }
        } catch (Exception e) {
            e.toString();
        }
        if (out == null || out.length == 0) {
            return null;
        }
        // The last byte is read as a signed value only to log when it exceeds one block; bytes of
        // 128 or more read as negative and are not logged.
        int len = out[out.length - 1];
        if (len > 16) {
            CryptoLog.log(Extension.decryptString(""));
        }
        return out;
    }

    /**
     * Layout by messageType. 17 and 18: two skipped bytes, a count byte and length-prefixed
     * certificates; 19 adds a length-prefixed signature. 20: per entry, two skipped bytes, a
     * 20-byte and a 32-byte key, then a signature; 4 is one such entry. 1, 2 and -1: one
     * certificate at offset 0; 3 adds a signature. Any other type leaves every field unchanged.
     */
    private void parseCertificates(byte[] raw) {
        CryptoLog.log("", Extension.decryptString("") + raw);
        int offset = 0;
        int size = 0;
        switch (messageType) {
            case 17:
            case 18:
                offset = 2;
                count = raw[offset++] & 0xff;
                certificates = new byte[count][];
                for (int i = 0; i < count; i++) {
                    size = (raw[offset++] & 0xff) << 8;
                    size += raw[offset++] & 0xff;
                    certificates[i] = new byte[size];
                    System.arraycopy(raw, offset, certificates[i], 0, size);
                    offset += size;
                }
                CryptoLog.log("", PaletteColumns.decodeString("") + certificates);
                break;
            case 19:
                offset = 2;
                count = raw[offset++] & 0xff;
                certificates = new byte[count][];
                for (int i = 0; i < count; i++) {
                    size = (raw[offset++] & 0xff) << 8;
                    size += raw[offset++] & 0xff;
                    certificates[i] = new byte[size];
                    System.arraycopy(raw, offset, certificates[i], 0, size);
                    offset += size;
                }
                CryptoLog.log("", Extension.decryptString("") + certificates);
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                signature = new byte[size];
                System.arraycopy(raw, offset, signature, 0, size);
                CryptoLog.log("", PaletteColumns.decodeString("") + signature);
                break;
            case 20:
                offset = 2;
                count = raw[offset++] & 0xff;
                shortKeys = new byte[count][];
                keys = new byte[count][];
                for (int i = 0; i < count; i++) {
                    // The two bytes before each key pair are stepped over without being read.
                    offset++;
                    offset++;
                    shortKeys[i] = new byte[20];
                    keys[i] = new byte[32];
                    System.arraycopy(raw, offset, shortKeys[i], 0, 20);
                    offset += 20;
                    System.arraycopy(raw, offset, keys[i], 0, 32);
                    offset += 32;
                }
                CryptoLog.log("", Extension.decryptString("") + shortKeys);
                CryptoLog.log("", PaletteColumns.decodeString("") + keys);
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                signature = new byte[size];
                System.arraycopy(raw, offset, signature, 0, size);
                CryptoLog.log("", Extension.decryptString("") + signature);
                break;
            case 4:
                shortKeys = new byte[1][];
                keys = new byte[1][];
                shortKeys[0] = new byte[20];
                keys[0] = new byte[32];
                offset += 2;
                System.arraycopy(raw, offset, shortKeys[0], 0, 20);
                offset += 20;
                System.arraycopy(raw, offset, keys[0], 0, 32);
                offset += 32;
                CryptoLog.log("", Extension.decryptString("") + shortKeys);
                CryptoLog.log("", PaletteColumns.decodeString("") + keys);
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                signature = new byte[size];
                System.arraycopy(raw, offset, signature, 0, size);
                CryptoLog.log("", Extension.decryptString("") + signature);
                break;
            case 1:
            case 2:
                certificates = new byte[1][];
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                certificates[0] = new byte[size];
                System.arraycopy(raw, offset, certificates[0], 0, size);
                offset += size;
                CryptoLog.log("", PaletteColumns.decodeString("") + certificates);
                break;
            case 3:
                certificates = new byte[1][];
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                certificates[0] = new byte[size];
                System.arraycopy(raw, offset, certificates[0], 0, size);
                offset += size;
                CryptoLog.log("", Extension.decryptString("") + certificates);
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                signature = new byte[size];
                System.arraycopy(raw, offset, signature, 0, size);
                offset += size;
                CryptoLog.log("", PaletteColumns.decodeString("") + signature);
                break;
            case -1:
                certificates = new byte[1][];
                size = (raw[offset++] & 0xff) << 8;
                size += raw[offset++] & 0xff;
                certificates[0] = new byte[size];
                System.arraycopy(raw, offset, certificates[0], 0, size);
                offset += size;
                CryptoLog.log("", PaletteColumns.decodeString("") + certificates);
        }
    }

    /**
     * Compares element by element, returning at the first mismatch, with arrays of unequal length
     * failing at once.
     */
    private boolean equalArrays(byte[] a, byte[] b) {
        int len = a.length;
        if (len != b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    private static void checkRange(byte[] buf, int pos, int len) throws IOException {
        // Written as pos > buf.length - len so that pos + len cannot overflow int; with a 10-byte
        // buffer, pos 8 and len 2 pass, while len 3 throws.
        if (buf == null || pos < 0 || len < 0 || pos > buf.length - len) {
            throw new IOException();
        }
    }

    /**
     * Turns a null body, as decryptBlock returns on failure, and any index error raised while
     * parsing a truncated body into IOException, so callers see one exception type.
     */
    private void readCertificates(byte[] raw) throws IOException {
        if (raw == null) {
            throw new IOException();
        }
        try {
            parseCertificates(raw);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(e.toString());
        }
    }
}
