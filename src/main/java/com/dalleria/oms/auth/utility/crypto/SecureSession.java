package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.auth.database.PaletteColumns;

import java.io.IOException;

public class SecureSession implements ErrorCodes {
    protected byte[] serverNonce;
    protected byte[] sessionData;
    protected ClientSecureChannel transport = new ClientSecureChannel();
    private SessionCipher cipher;
    private String deviceId;
    private byte[] clientKey;
    private byte[] sessionToken;
    private byte[] serverMac;
    private byte[] expectedHash;

    public SecureSession() {
    }

    public SecureSession(Context context) {
        PhoneInfo.collectSimInfo(context);
    }

    public SecureSession(String phoneNumber, Context context) {
        PhoneInfo.storePhoneNumber(phoneNumber, context);
    }

    private static void checkRange(byte[] buf, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset > buf.length || length > buf.length - offset) {
            throw new IOException("Malformed session message");
        }
    }

    private byte[] buildHeader() {
        byte[] paddedId = buildPaddedId();
        byte[] header = new byte[13];
        header[0] = PhoneInfo.getDefaultCode();
        System.arraycopy(paddedId, 0, header, 1, 12);
        return header;
    }

    // the id is padded with spaces or cut to 12 bytes
    private byte[] buildPaddedId() {
        this.deviceId = PhoneInfo.getPhoneNumber();
        byte[] bytes = this.deviceId.getBytes();
        byte[] paddedId = new byte[12];
        if (bytes.length == 10) {
            System.arraycopy(bytes, 0, paddedId, 0, 10);
            paddedId[10] = 32;
            paddedId[11] = 32;
            return paddedId;
        }
        if (bytes.length == 11) {
            System.arraycopy(bytes, 0, paddedId, 0, 11);
            paddedId[11] = 32;
            return paddedId;
        }
        if (bytes.length == 12) {
            System.arraycopy(bytes, 0, paddedId, 0, 12);
            return paddedId;
        }
        if (bytes.length == 13) {
            System.arraycopy(bytes, 0, paddedId, 0, 12);
        }
        return paddedId;
    }

    public byte[] encode(String path) throws IOException, CryptoException {
        byte[] fileData = FileUtil.readFile(path + Extension.decryptString(""));
        byte[] framed = new byte[fileData.length + 2];
        framed[0] = (byte) ((fileData.length >> 8) & 255);
        framed[1] = (byte) (fileData.length & 255);
        System.arraycopy(fileData, 0, framed, 2, fileData.length);
        return this.transport.encrypt(framed);
    }

    public byte[] createRequest() throws IOException, CryptoException {
        return this.transport.buildHello();
    }

    public int unwrap(byte[] message) throws IOException, CryptoException {
        return this.transport.parseServerHello(message);
    }

    public byte[] buildHello() throws IOException, CryptoException {
        byte[] header = buildHeader();
        this.cipher = new SessionCipher();
        this.clientKey = this.cipher.generatePublicKey();
        byte[] hello = new byte[header.length + 1 + this.clientKey.length];
        System.arraycopy(header, 0, hello, 0, 13);
        hello[13] = (byte) this.clientKey.length;
        System.arraycopy(this.clientKey, 0, hello, 14, this.clientKey.length);
        return this.transport.encrypt(hello);
    }

    public byte[] decrypt(byte[] message) throws IOException, CryptoException {
        byte[] plain = this.transport.decrypt(message);
        checkRange(plain, 0, 1);
        int length = plain[0] & 255;
        checkRange(plain, 1, length);
        byte[] body = new byte[length];
        System.arraycopy(plain, 1, body, 0, length);
        return body;
    }

    public byte[] buildRequest() throws IOException, CryptoException {
        return this.transport.encrypt(buildHeader());
    }

    public void processResponse(byte[] message) throws IOException, CryptoException, Exception {
        byte[] plain = this.transport.decrypt(message);
        checkRange(plain, 12, 1);
        int tokenLength = plain[12] & 255;
        checkRange(plain, 13, tokenLength);
        this.sessionToken = new byte[tokenLength];
        System.arraycopy(plain, 13, this.sessionToken, 0, tokenLength);
        int extraLengthAt = 13 + tokenLength;
        checkRange(plain, extraLengthAt, 1);
        int extraLength = plain[extraLengthAt] & 255;
        int firstLengthAt = extraLengthAt + 1 + extraLength;
        checkRange(plain, firstLengthAt, 2);
        byte[] head = new byte[13 + tokenLength + 1 + extraLength];
        System.arraycopy(plain, 0, head, 0, head.length);
        // two-byte big-endian length prefixes
        int firstLength = ((plain[firstLengthAt] & 255) * 256) + (plain[firstLengthAt + 1] & 255);
        int firstAt = firstLengthAt + 2;
        checkRange(plain, firstAt, firstLength);
        byte[] firstBlock = new byte[firstLength];
        System.arraycopy(plain, firstAt, firstBlock, 0, firstLength);
        int secondLengthAt = firstAt + firstLength;
        checkRange(plain, secondLengthAt, 2);
        int secondLength = ((plain[secondLengthAt] & 255) * 256) + (plain[secondLengthAt + 1] & 255);
        int secondAt = secondLengthAt + 2;
        checkRange(plain, secondAt, secondLength);
        byte[] secondBlock = new byte[secondLength];
        System.arraycopy(plain, secondAt, secondBlock, 0, secondLength);
        int macLengthAt = secondAt + secondLength;
        KSNative.b(firstBlock, head, secondBlock);
        checkRange(plain, macLengthAt, 1);
        int macLength = plain[macLengthAt] & 255;
        checkRange(plain, macLengthAt + 1, macLength);
        this.serverMac = new byte[macLength];
        System.arraycopy(plain, macLengthAt + 1, this.serverMac, 0, macLength);
        this.cipher.computeSharedSecret(this.sessionToken);
        byte[] paddedId = buildPaddedId();
        if (!FileUtil.arraysEqual(this.cipher.decrypt(this.serverMac), paddedId)) {
            throw new Exception(PaletteColumns.decodeString(""));
        }
    }

    public byte[] buildFinal() throws IOException, CryptoException {
        return this.transport.encrypt(buildHeader());
    }

    public int verifyResponse(byte[] message) throws IOException, CryptoException {
        byte[] plain = this.transport.decrypt(message);
        checkRange(plain, 0, 2);
        byte[] body = new byte[(plain.length - 2)];
        System.arraycopy(plain, 2, body, 0, plain.length - 2);
        byte[] inner = this.cipher.decrypt(body);
        checkRange(inner, 0, 2);
        int dataLength = ((inner[0] & 255) * 256) + (inner[1] & 255);
        checkRange(inner, 2, dataLength);
        this.sessionData = new byte[dataLength];
        System.arraycopy(inner, 2, this.sessionData, 0, dataLength);
        int nonceLengthAt = dataLength + 2;
        checkRange(inner, nonceLengthAt, 2);
        int nonceLength = ((inner[nonceLengthAt] & 255) * 256) + (255 & inner[nonceLengthAt + 1]);
        int nonceAt = nonceLengthAt + 2;
        checkRange(inner, nonceAt, nonceLength);
        this.serverNonce = new byte[nonceLength];
        System.arraycopy(inner, nonceAt, this.serverNonce, 0, nonceLength);
        int hashLengthAt = nonceAt + nonceLength;
        checkRange(inner, hashLengthAt, 1);
        int hashLength = inner[hashLengthAt] & 255;
        checkRange(inner, hashLengthAt + 1, hashLength);
        this.expectedHash = new byte[hashLength];
        System.arraycopy(inner, hashLengthAt + 1, this.expectedHash, 0, hashLength);
        byte[] macInput = new byte[((dataLength + 2) + 2 + nonceLength)];
        System.arraycopy(inner, 0, macInput, 0, macInput.length);
        byte[] hmac = this.transport.hmac(this.cipher.macKey, macInput);
        return !FileUtil.arraysEqual(this.expectedHash, hmac) ? -206 : 0;
    }

    public byte[] getSessionData() {
        return this.sessionData;
    }

    public byte[] getServerNonce() {
        return this.serverNonce;
    }
}
