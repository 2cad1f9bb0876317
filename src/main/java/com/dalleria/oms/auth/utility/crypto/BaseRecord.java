package com.dalleria.oms.auth.utility.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An X.509 certificate read with BerCodec: the encoded certificate and its TBS part, version, serial
 * number, issuer and subject names (SignedDataParser), validity times (the time strings), the subject
 * public key with its algorithm, the signature algorithm and value, and the SHA-1 digest of the whole.
 */
public class BaseRecord {

    /** An AlgorithmIdentifier's OID (the value bytes). */
    public static class AlgorithmId {
        public byte[] oid;
    }

    /** The SubjectPublicKeyInfo: its algorithm and the key bytes (the BIT STRING's content). */
    public static class KeyInfo {
        public AlgorithmId algorithm = new AlgorithmId();
        public byte[] keyData;
    }

    protected byte[] encodedBytes;
    protected byte[] tbsBytes;
    protected byte[] signatureBytes;
    protected byte[] digest;
    protected byte[] numberBytes;
    protected byte[] validFrom;
    protected byte[] validTo;
    protected String serial;
    protected int identifier;
    protected String name;
    public String digestAlgorithm;
    protected SignedDataParser issuer;
    protected SignedDataParser subject;
    protected KeyInfo keyInfo;

    public BaseRecord() {
    }

    public BaseRecord(byte[] encoded) throws CryptoException {
        this.encodedBytes = encoded;
        process();
    }

    /** Reads the certificate in encodedBytes into the fields. */
    public void process() throws CryptoException {
        BerCodec ber = new BerCodec();
        byte[] c = encodedBytes;
        if (c == null) {
            throw new CryptoException("no certificate");
        }
        try {
            TlvInfo cert = ber.decodeSequence(c, 0);
            int tbsStart = cert.headerLength;
            int tbsEnd = end(ber, c, tbsStart);
            tbsBytes = slice(c, tbsStart, tbsEnd);

            int p = tbsStart + ber.decodeSequence(c, tbsStart).headerLength;
            identifier = 1;
            if ((c[p] & 0xff) == 0xA0) {
                TlvInfo version = ber.decodeContextSpecific(c, p);
                identifier = new BigInteger(ber.decodeInteger(c, p + version.headerLength).value).intValue() + 1;
                p = end(ber, c, p);
            }
            TlvInfo serialNumber = ber.decodeInteger(c, p);
            serial = new BigInteger(1, serialNumber.value).toString(16);
            p += serialNumber.headerLength;
            p = end(ber, c, p);                      // signature AlgorithmIdentifier
            issuer = new SignedDataParser(c, p);
            p = end(ber, c, p);
            int q = p + ber.decodeSequence(c, p).headerLength;
            validFrom = value(ber, c, q);
            q = end(ber, c, q);
            validTo = value(ber, c, q);
            p = end(ber, c, p);
            subject = new SignedDataParser(c, p);
            name = new String(subject.getEncoded());
            p = end(ber, c, p);
            int k = p + ber.decodeSequence(c, p).headerLength;
            keyInfo = new KeyInfo();
            keyInfo.algorithm.oid = ber.decodeOid(c, k + ber.decodeSequence(c, k).headerLength).value;
            k = end(ber, c, k);
            keyInfo.keyData = ber.decodeBitString(c, k).value;
            numberBytes = keyInfo.keyData;

            int s = tbsEnd;
            digestAlgorithm = oidText(ber.decodeOid(c, s + ber.decodeSequence(c, s).headerLength).value);
            s = end(ber, c, s);
            signatureBytes = ber.decodeBitString(c, s).value;
            digest = MessageDigest.getInstance("SHA-1").digest(c);
        } catch (IndexOutOfBoundsException | NoSuchAlgorithmException e) {
            throw new CryptoException(String.valueOf(e.getMessage()));
        }
    }

    /** The public key's subject public key bytes. */
    public byte[] getFBytes() {
        return numberBytes;
    }

    /** The RSA public key's modulus, as its INTEGER element. */
    public byte[] getPBytes() throws CryptoException {
        BerCodec ber = new BerCodec();
        int p = ber.decodeSequence(numberBytes, 0).headerLength;
        return slice(numberBytes, p, end(ber, numberBytes, p));
    }

    /** The RSA public key's exponent, as its INTEGER element. */
    public byte[] getS3Bytes() throws CryptoException {
        BerCodec ber = new BerCodec();
        int p = end(ber, numberBytes, ber.decodeSequence(numberBytes, 0).headerLength);
        return slice(numberBytes, p, end(ber, numberBytes, p));
    }

    // the offset just past the element that starts at p
    private static int end(BerCodec ber, byte[] c, int p) {
        TlvInfo len = ber.decodeLength(c, p + 1);
        return p + 1 + len.headerLength + len.valueLength;
    }

    private static byte[] value(BerCodec ber, byte[] c, int p) {
        TlvInfo len = ber.decodeLength(c, p + 1);
        return slice(c, p + 1 + len.headerLength, p + 1 + len.headerLength + len.valueLength);
    }

    private static byte[] slice(byte[] c, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(c, from, out, 0, out.length);
        return out;
    }

    private static String oidText(byte[] oid) {
        StringBuilder sb = new StringBuilder();
        sb.append((oid[0] & 0xff) / 40).append('.').append((oid[0] & 0xff) % 40);
        long v = 0;
        for (int i = 1; i < oid.length; i++) {
            v = v << 7 | (oid[i] & 0x7f);
            if ((oid[i] & 0x80) == 0) {
                sb.append('.').append(v);
                v = 0;
            }
        }
        return sb.toString();
    }
}
