package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.Base64Codec;
import com.dalleria.crypto.CryptoFacade;
import com.dalleria.crypto.HmacProvider;
import com.dalleria.crypto.SeedCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Channel encryption with the bank's server. A message is the Base64 text of five length-prefixed
 * fields: the session id, the session key encrypted to the server certificate (RSA, PKCS#1; empty in the
 * server's replies), the IV, the SEED-CBC ciphertext under the session key, and HMAC-SHA1(session key,
 * IV || ciphertext). The session key is made by the first encrypt after a reset.
 */
public final class RSKSWChannelEncrypt {
    private String sid;
    private byte[] serverCert;
    private byte[] sessionKey;

    private RSKSWChannelEncrypt() {
    }

    public static RSKSWChannelEncrypt getInstance(Context context) {
        return new RSKSWChannelEncrypt();
    }

    public void reset() {
        sid = null;
        serverCert = null;
        sessionKey = null;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setServerCert(byte[] serverCert) throws RSKSWException {
        int rc = chainVerify(serverCert, null);
        if (rc != 0) {
            throw new RSKSWException(rc);
        }
        this.serverCert = serverCert;
    }

    public byte[] getServerCert() {
        return serverCert;
    }

    /**
     * 0 when the certificate is in its validity period and, when caCert is given, signed by it;
     * -8801 for no certificate, -8802 for an expired one, -8806 for another issuer.
     */
    public static int chainVerify(byte[] cert, byte[] caCert) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert));
            c.checkValidity();
            if (caCert != null) {
                c.verify(factory.generateCertificate(new ByteArrayInputStream(caCert)).getPublicKey());
            }
            return 0;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return RSKSWException.RSKSW_ERR_CHE_SERVERCERT_EXPIRED;
        } catch (java.security.GeneralSecurityException e) {
            return cert == null ? RSKSWException.RSKSW_ERR_CHE_INVALID_SERVERCERT : RSKSWException.RSKSW_ERR_CHE_CHAINVERIFY_FAIL;
        } catch (RuntimeException e) {
            return RSKSWException.RSKSW_ERR_CHE_INVALID_SERVERCERT;
        }
    }

    /** The message of the plain data, as Base64 text (type 1). */
    public byte[] encrypt(byte[] plain, int type) throws RSKSWException {
        if (sid == null || sid.isEmpty()) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SID);
        }
        if (serverCert == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SERVERCERT);
        }
        if (sessionKey == null) {
            sessionKey = CryptoFacade.generateRandom(16);
        }
        byte[] encKey = CryptoFacade.encode(sessionKey, serverCert, 1);
        return seal(sid, encKey, sessionKey, plain);
    }

    /** The plain data of a server's reply under this session. */
    public byte[] decrypt(byte[] message, int type) throws RSKSWException {
        byte[][] f = open(message);
        if (!new String(f[0]).equals(sid)) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SID);
        }
        if (sessionKey == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_KEY);
        }
        return unseal(sessionKey, f);
    }

    /** Writes a message; the server side uses it with an empty encrypted key. */
    public static byte[] seal(String sid, byte[] encKey, byte[] sessionKey, byte[] plain) throws RSKSWException {
        byte[] iv = CryptoFacade.generateRandom(16);
        byte[] cipher = new SeedCipher().CBCEncryptPKCS(plain, iv, sessionKey);
        byte[] mac = new HmacProvider().hmacSha(sessionKey, concat(iv, cipher));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (byte[] field : new byte[][] {sid.getBytes(), encKey, iv, cipher, mac}) {
                out.writeInt(field.length);
                out.write(field);
            }
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_IO);
        }
        return Base64Codec.encode(bytes.toByteArray());
    }

    /** The five fields of a message. */
    public static byte[][] open(byte[] message) throws RSKSWException {
        byte[] raw = message == null ? null : Base64Codec.decode(new String(message).trim());
        if (raw == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_FORMAT);
        }
        byte[][] fields = new byte[5][];
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw))) {
            for (int i = 0; i < fields.length; i++) {
                int len = in.readInt();
                if (len < 0 || len > raw.length) {
                    throw new IOException();
                }
                fields[i] = new byte[len];
                in.readFully(fields[i]);
            }
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_FORMAT);
        }
        return fields;
    }

    /** Checks the MAC of a message's fields and decrypts its ciphertext. */
    public static byte[] unseal(byte[] sessionKey, byte[][] fields) throws RSKSWException {
        if (fields[2].length != SeedCipher.SEED_BLOCK_SIZE) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_IV);
        }
        byte[] mac = new HmacProvider().hmacSha(sessionKey, concat(fields[2], fields[3]));
        if (!MessageDigest.isEqual(mac, fields[4])) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_BAD_MAC);
        }
        return new SeedCipher().CBCDecryptPKCS(fields[3], fields[2], sessionKey);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
