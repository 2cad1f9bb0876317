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

    public SecureSession(String str, Context context) {
        PhoneInfo.storePhoneNumber(str, context);
    }

    private static void checkRange(byte[] bArr, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset > bArr.length || length > bArr.length - offset) {
            throw new IOException("Malformed session message");
        }
    }

    private byte[] buildHeader() {
        byte[] paddedId = buildPaddedId();
        byte[] bArr = new byte[13];
        bArr[0] = PhoneInfo.getDefaultCode();
        System.arraycopy(paddedId, 0, bArr, 1, 12);
        return bArr;
    }

    // the id is padded with spaces or cut to 12 bytes
    private byte[] buildPaddedId() {
        this.deviceId = PhoneInfo.getPhoneNumber();
        byte[] bytes = this.deviceId.getBytes();
        byte[] bArr = new byte[12];
        if (bytes.length == 10) {
            System.arraycopy(bytes, 0, bArr, 0, 10);
            bArr[10] = 32;
            bArr[11] = 32;
            return bArr;
        }
        if (bytes.length == 11) {
            System.arraycopy(bytes, 0, bArr, 0, 11);
            bArr[11] = 32;
            return bArr;
        }
        if (bytes.length == 12) {
            System.arraycopy(bytes, 0, bArr, 0, 12);
            return bArr;
        }
        if (bytes.length == 13) {
            System.arraycopy(bytes, 0, bArr, 0, 12);
        }
        return bArr;
    }

    public byte[] encode(String str) throws IOException, CryptoException {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(Extension.decryptString(""));
        byte[] readFile = FileUtil.readFile(sb.toString());
        byte[] bArr = new byte[readFile.length + 2];
        bArr[0] = (byte) ((readFile.length >> 8) & 255);
        bArr[1] = (byte) (readFile.length & 255);
        System.arraycopy(readFile, 0, bArr, 2, readFile.length);
        return this.transport.encrypt(bArr);
    }

    public byte[] createRequest() throws IOException, CryptoException {
        return this.transport.buildHello();
    }

    public int unwrap(byte[] bArr) throws IOException, CryptoException {
        return this.transport.parseServerHello(bArr);
    }

    public byte[] buildHello() throws IOException, CryptoException {
        byte[] buildHeader = buildHeader();
        SessionCipher sessionCipher = new SessionCipher();
        this.cipher = sessionCipher;
        this.clientKey = sessionCipher.generatePublicKey();
        byte[] bArr = new byte[buildHeader.length + 1 + this.clientKey.length];
        System.arraycopy(buildHeader, 0, bArr, 0, 13);
        byte[] bArr2 = this.clientKey;
        bArr[13] = (byte) bArr2.length;
        System.arraycopy(bArr2, 0, bArr, 14, bArr2.length);
        return this.transport.encrypt(bArr);
    }

    public byte[] decrypt(byte[] bArr) throws IOException, CryptoException {
        byte[] decrypt = this.transport.decrypt(bArr);
        checkRange(decrypt, 0, 1);
        int b = decrypt[0] & 255;
        checkRange(decrypt, 1, b);
        byte[] bArr2 = new byte[b];
        System.arraycopy(decrypt, 1, bArr2, 0, b);
        return bArr2;
    }

    public byte[] buildRequest() throws IOException, CryptoException {
        return this.transport.encrypt(buildHeader());
    }

    public void processResponse(byte[] bArr) throws IOException, CryptoException, Exception {
        byte[] decrypt = this.transport.decrypt(bArr);
        checkRange(decrypt, 12, 1);
        int i = decrypt[12] & 255;
        checkRange(decrypt, 13, i);
        this.sessionToken = new byte[i];
        System.arraycopy(decrypt, 13, this.sessionToken, 0, i);
        int i2 = 13 + i;
        checkRange(decrypt, i2, 1);
        int i3 = decrypt[i2] & 255;
        int i4 = i2 + 1 + i3;
        checkRange(decrypt, i4, 2);
        byte[] bArr2 = new byte[13 + i + 1 + i3];
        System.arraycopy(decrypt, 0, bArr2, 0, bArr2.length);
        // two-byte big-endian length prefixes
        int i5 = ((decrypt[i4] & 255) * 256) + (decrypt[i4 + 1] & 255);
        int i6 = i4 + 2;
        checkRange(decrypt, i6, i5);
        byte[] bArr3 = new byte[i5];
        System.arraycopy(decrypt, i6, bArr3, 0, i5);
        int i7 = i6 + i5;
        checkRange(decrypt, i7, 2);
        int i8 = ((decrypt[i7] & 255) * 256) + (decrypt[i7 + 1] & 255);
        int i9 = i7 + 2;
        checkRange(decrypt, i9, i8);
        byte[] bArr4 = new byte[i8];
        System.arraycopy(decrypt, i9, bArr4, 0, i8);
        int i10 = i9 + i8;
        KSNative.b(bArr3, bArr2, bArr4);
        checkRange(decrypt, i10, 1);
        int b = decrypt[i10] & 255;
        checkRange(decrypt, i10 + 1, b);
        this.serverMac = new byte[b];
        System.arraycopy(decrypt, i10 + 1, this.serverMac, 0, b);
        this.cipher.computeSharedSecret(this.sessionToken);
        byte[] buildPaddedId = buildPaddedId();
        if (!FileUtil.arraysEqual(this.cipher.decrypt(this.serverMac), buildPaddedId)) {
            throw new Exception(PaletteColumns.decodeString(""));
        }
    }

    public byte[] buildFinal() throws IOException, CryptoException {
        return this.transport.encrypt(buildHeader());
    }

    public int verifyResponse(byte[] bArr) throws IOException, CryptoException {
        byte[] decrypt = this.transport.decrypt(bArr);
        checkRange(decrypt, 0, 2);
        byte[] bArr2 = new byte[(decrypt.length - 2)];
        System.arraycopy(decrypt, 2, bArr2, 0, decrypt.length - 2);
        byte[] decrypt2 = this.cipher.decrypt(bArr2);
        checkRange(decrypt2, 0, 2);
        int i = ((decrypt2[0] & 255) * 256) + (decrypt2[1] & 255);
        checkRange(decrypt2, 2, i);
        this.sessionData = new byte[i];
        System.arraycopy(decrypt2, 2, this.sessionData, 0, i);
        int i2 = i + 2;
        checkRange(decrypt2, i2, 2);
        int i3 = ((decrypt2[i2] & 255) * 256) + (255 & decrypt2[i2 + 1]);
        int i4 = i2 + 2;
        checkRange(decrypt2, i4, i3);
        this.serverNonce = new byte[i3];
        System.arraycopy(decrypt2, i4, this.serverNonce, 0, i3);
        int i5 = i4 + i3;
        checkRange(decrypt2, i5, 1);
        int i6 = decrypt2[i5] & 255;
        checkRange(decrypt2, i5 + 1, i6);
        this.expectedHash = new byte[i6];
        System.arraycopy(decrypt2, i5 + 1, this.expectedHash, 0, i6);
        byte[] bArr3 = new byte[((i + 2) + 2 + i3)];
        System.arraycopy(decrypt2, 0, bArr3, 0, bArr3.length);
        byte[] hmac = this.transport.hmac(this.cipher.macKey, bArr3);
        return !FileUtil.arraysEqual(this.expectedHash, hmac) ? -206 : 0;
    }

    public byte[] getSessionData() {
        return this.sessionData;
    }

    public byte[] getServerNonce() {
        return this.serverNonce;
    }
}
