package com.dalleria.ksw;

import com.dalleria.crypto.SeedCipher;
import com.dalleria.crypto.TokenSocket;
import com.dalleria.crypto.TransportException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * ICRP: moves a certificate between two devices through the relay server. The importing device asks for a
 * 12-digit number (import1), the exporting one sends the certificate and keys under that number (export1),
 * and the importing one fetches them (import2). The relay only passes the data on: it travels encrypted
 * with SEED-CBC under a key hashed from the number (SHA-1 or SHA-256): an instance keeps the class's
 * securityLevel at its making, and its export carries that level in its first byte to the importing device.
 * Tokens: 'I' import request (site code), 'F' fetch, 'E' export request (site code), 'N' number,
 * 'D' certificate and key, 'K' the same with the key-management pair; the relay answers with a status
 * token 'S' ("CODE" or "CODE|message") followed by the number ('N') or the data ('D', 'K').
 * Results are tables of CODE and MESSAGE; NT300 when the relay can't be reached.
 */
public final class RSKSWICRProtocol extends RSKSWCertRelay {
    public static int securityLevel = RSKSWConstCRSecLevel_SHA256;

    private final String host;
    private final int port;
    private final byte[] siteCode;
    private TokenSocket socket;
    private String number;
    private byte[] cert;
    private byte[] key;
    private byte[] kmCert;
    private byte[] kmKey;

    /** The setting security.icrp (host:port) takes the place of the relay's host and port. */
    public RSKSWICRProtocol(String host, int port, byte[] siteCode) {
        String relay = System.getProperty("security.icrp");
        this.host = relay != null ? relay.substring(0, relay.lastIndexOf(':')) : host;
        this.port = relay != null ? Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1)) : port;
        this.siteCode = siteCode;
        super.securityLevel = securityLevel;
    }

    public byte[] getCert() { return cert; }
    public byte[] getKey() { return key; }
    public byte[] getKmCert() { return kmCert; }
    public byte[] getKmKey() { return kmKey; }

    public String generatedNumber() {
        return number;
    }

    private static Hashtable<String, String> result(String code, String message) {
        Hashtable<String, String> r = new Hashtable<>();
        r.put("CODE", code);
        r.put("MESSAGE", message);
        return r;
    }

    private static Hashtable<String, String> failure(RSKSWException e) {
        return e instanceof TransportException ? result("NT300", "")
                : result(String.valueOf(e.errorCode), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(String.valueOf(e.errorCode)));
    }

    // A closed connection or an empty token is a transport failure (NT300).
    private byte[] token() throws RSKSWException {
        byte[] data = socket.readToken();
        if (data == null) {
            throw new TransportException("");
        }
        return data;
    }

    private String status() throws RSKSWException {
        return new String(token(), StandardCharsets.UTF_8);
    }

    private static Hashtable<String, String> answer(String status) {
        int bar = status.indexOf('|');
        return bar < 0 ? result(status, "") : result(status.substring(0, bar), status.substring(bar + 1));
    }

    /** Opens the session and asks the relay for a number (SC200). */
    public Hashtable<String, String> import1() {
        try {
            close();
            socket = new TokenSocket(host, port);
            socket.writeToken(siteCode, (byte) 'I');
            Hashtable<String, String> r = answer(status());
            if ("SC200".equals(r.get("CODE"))) {
                number = new String(token(), StandardCharsets.US_ASCII);
            }
            return r;
        } catch (RSKSWException e) {
            return failure(e);
        }
    }

    /** Fetches what was exported under the number: SC201 (certificate and key) or SC203 (with the KM pair). */
    public Hashtable<String, String> import2() {
        try {
            if (socket == null || number == null) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP);
            }
            socket.writeToken(new byte[] {0}, (byte) 'F');
            Hashtable<String, String> r = answer(status());
            String code = r.get("CODE");
            if ("SC201".equals(code) || "SC203".equals(code)) {
                byte[] data = token();
                byte[][] parts = split(new SeedCipher().CBCDecryptPKCS(Arrays.copyOfRange(data, 1, data.length), new byte[16],
                        transferKey(number, data[0])));
                if (parts.length < 2 || ("SC203".equals(code) && parts.length < 4)) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_CERT);
                }
                cert = parts[0];
                key = parts[1];
                kmCert = parts.length > 3 ? parts[2] : null;
                kmKey = parts.length > 3 ? parts[3] : null;
            }
            return r;
        } catch (RSKSWException e) {
            return failure(e);
        }
    }

    public Hashtable<String, String> export1(byte[] cert, byte[] key, String number) {
        return export1(cert, key, null, null, number);
    }

    /** Sends the certificate and keys under the number that the importing device shows: SC202. */
    public Hashtable<String, String> export1(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, String number) {
        if (cert == null || key == null) {
            return failure(new RSKSWException(cert == null ? RSKSWException.RSKSW_ERR_ICRP_EXPORT_INVALID_CERT
                    : RSKSWException.RSKSW_ERR_ICRP_EXPORT_INVALID_KEY));
        }
        boolean withKm = kmCert != null && kmKey != null;
        try {
            byte[] plain = withKm ? join(cert, key, kmCert, kmKey) : join(cert, key);
            byte[] sealed = new SeedCipher().CBCEncryptPKCS(plain, new byte[16], transferKey(number, super.securityLevel));
            byte[] data = ByteBuffer.allocate(1 + sealed.length).put((byte) super.securityLevel).put(sealed).array();
            close();
            socket = new TokenSocket(host, port);
            socket.writeToken(siteCode, (byte) 'E');
            socket.writeToken(number.getBytes(StandardCharsets.US_ASCII), (byte) 'N');
            socket.writeToken(data, (byte) (withKm ? 'K' : 'D'));
            return answer(status());
        } catch (RSKSWException e) {
            return failure(e);
        }
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (TransportException e) {
                RSKSWLog.printStackTrace(e);
            }
            socket = null;
        }
    }

    private static byte[] transferKey(String number, int level) throws RSKSWException {
        try {
            String hash = level == RSKSWConstCRSecLevel_SHA1 ? "SHA-1" : "SHA-256";
            return Arrays.copyOf(MessageDigest.getInstance(hash).digest(number.getBytes(StandardCharsets.US_ASCII)), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP);
        }
    }

    /** Each part with a two-byte big-endian length before it. */
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p.length >> 8);
            out.write(p.length);
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[][] split(byte[] data) throws RSKSWException {
        java.util.List<byte[]> parts = new java.util.ArrayList<>();
        for (int i = 0; i < data.length; ) {
            if (i + 2 > data.length) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KEY);
            }
            int len = (data[i] & 0xFF) << 8 | (data[i + 1] & 0xFF);
            if (i + 2 + len > data.length) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KEY);
            }
            parts.add(Arrays.copyOfRange(data, i + 2, i + 2 + len));
            i += 2 + len;
        }
        return parts.toArray(new byte[0][]);
    }
}
