package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Java face of the module's native crypto library, which can't be had: each member does its work
 * with the JDK and BouncyCastle. Members answer a length or 0 on success and a negative code on failure.
 * Hash ids: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-512 (an HMAC id adds 0x100). Symmetric
 * algorithm 2 is SEED, 3 is triple DES; mode 1 is ECB, 2 CBC; padding 1 is none, 4 PKCS#5.
 * RSA padding 1 is PKCS#1 v1.5, 2 is OAEP (encryption) or PSS (signatures). A public key is an X.509
 * certificate or a SubjectPublicKeyInfo, a private key a PKCS#8 PrivateKeyInfo, all DER.
 */
public final class KSNative {
    public static final Provider BC = new BouncyCastleProvider();
    private static final int ERR_INPUT = RSKSWException.RSKSW_ERR_INVALID_INPUT;
    private static final int ERR_VERIFY = -3033;
    private static KSNative instance;

    private final SecureRandom random = new SecureRandom();
    private int state = 1;
    private MessageDigest digest;
    private Mac mac;
    private Cipher seedEncrypt;
    private Cipher seedDecrypt;

    private KSNative() {
    }

    public static synchronized KSNative getInstance() {
        if (instance == null) {
            instance = new KSNative();
        }
        return instance;
    }

    public int changeState(int newState) {
        state = newState;
        return 0;
    }

    public int getState() {
        return state;
    }

    public int getRandom(byte[] out, int len) {
        byte[] r = new byte[len];
        random.nextBytes(r);
        System.arraycopy(r, 0, out, 0, len);
        return 0;
    }

    static String hashName(int alg) {
        switch (alg & 0xFF) {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 3: return "SHA-256";
            case 4: return "SHA-384";
            case 5: return "SHA-512";
            default: return null;
        }
    }

    /** A null result (Cipher.update on a chunk that completes no block) copies out nothing. */
    private static int copyOut(byte[] out, byte[] result) {
        if (result == null) {
            return 0;
        }
        if (result.length > out.length) {
            return RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW;
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    public int hash(byte[] out, byte[] in, int len, int alg) {
        try {
            MessageDigest md = MessageDigest.getInstance(hashName(alg));
            md.update(in, 0, len);
            return copyOut(out, md.digest());
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    public int hash_init(int alg) {
        try {
            digest = MessageDigest.getInstance(hashName(alg));
            return 0;
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    public int hash_update(byte[] in, int len) {
        if (digest == null) {
            return ERR_INPUT;
        }
        digest.update(in, 0, len);
        return 0;
    }

    public int hash_final(byte[] out) {
        if (digest == null) {
            return ERR_INPUT;
        }
        int rc = copyOut(out, digest.digest());
        digest = null;
        return rc;
    }

    private static Mac newMac(byte[] key, int keyLen, int alg) throws Exception {
        String name = "Hmac" + hashName(alg).replace("-", "");
        Mac m = Mac.getInstance(name);
        m.init(new SecretKeySpec(key, 0, keyLen, name));
        return m;
    }

    public int hmac(byte[] out, byte[] key, int keyLen, byte[] in, int len, int alg) {
        try {
            Mac m = newMac(key, keyLen, alg);
            m.update(in, 0, len);
            return copyOut(out, m.doFinal());
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    public int hmac_init(byte[] key, int keyLen, int alg) {
        try {
            mac = newMac(key, keyLen, alg);
            return 0;
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    public int hmac_update(byte[] in, int len) {
        if (mac == null) {
            return ERR_INPUT;
        }
        mac.update(in, 0, len);
        return 0;
    }

    public int hmac_final(byte[] out) {
        if (mac == null) {
            return ERR_INPUT;
        }
        int rc = copyOut(out, mac.doFinal());
        mac = null;
        return rc;
    }

    private static Cipher symCipher(int opmode, byte[] key, int keyLen, byte[] iv, int ivLen, int alg, int mode, int padding)
            throws Exception {
        String name = alg == 2 ? "SEED" : alg == 3 ? "DESede" : null;
        if (name == null || (mode != 1 && mode != 2) || (padding != 1 && padding != 4)) {
            throw new IllegalArgumentException();
        }
        Cipher c = Cipher.getInstance(name + (mode == 1 ? "/ECB/" : "/CBC/") + (padding == 1 ? "NoPadding" : "PKCS5Padding"), BC);
        SecretKeySpec k = new SecretKeySpec(key, 0, keyLen, name);
        if (mode == 1) {
            c.init(opmode, k);
        } else {
            c.init(opmode, k, new IvParameterSpec(iv, 0, ivLen));
        }
        return c;
    }

    public int sym_encrypt(byte[] out, byte[] in, int len, byte[] key, int keyLen, byte[] iv, int ivLen, int alg, int mode, int padding) {
        try {
            return copyOut(out, symCipher(Cipher.ENCRYPT_MODE, key, keyLen, iv, ivLen, alg, mode, padding).doFinal(in, 0, len));
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM;
        }
    }

    public int sym_decrypt(byte[] out, byte[] in, int len, byte[] key, int keyLen, byte[] iv, int ivLen, int alg, int mode, int padding) {
        try {
            return copyOut(out, symCipher(Cipher.DECRYPT_MODE, key, keyLen, iv, ivLen, alg, mode, padding).doFinal(in, 0, len));
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM_DEC_FAILED;
        }
    }

    public int TDESCBCdecrypt(byte[] out, byte[] in, int len, byte[] key, int keyLen, byte[] iv, int ivLen) {
        return sym_decrypt(out, in, len, key, keyLen, iv, ivLen, 3, 2, 4);
    }

    public int seed_encrypt_init(byte[] key, byte[] iv, int padding) {
        try {
            seedEncrypt = symCipher(Cipher.ENCRYPT_MODE, key, key.length, iv, iv.length, 2, 2, padding);
            return 0;
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM;
        }
    }

    public int seed_encrypt_update(byte[] out, byte[] in, int len) {
        return seedEncrypt == null ? RSKSWException.RSKSW_ERR_SYM : copyOut(out, seedEncrypt.update(in, 0, len));
    }

    public int seed_encrypt_final(byte[] out) {
        try {
            return seedEncrypt == null ? RSKSWException.RSKSW_ERR_SYM : copyOut(out, seedEncrypt.doFinal());
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM;
        }
    }

    public int seed_decrypt_init(byte[] key, byte[] iv, int padding) {
        try {
            seedDecrypt = symCipher(Cipher.DECRYPT_MODE, key, key.length, iv, iv.length, 2, 2, padding);
            return 0;
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM;
        }
    }

    public int seed_decrypt_update(byte[] out, byte[] in, int len) {
        return seedDecrypt == null ? RSKSWException.RSKSW_ERR_SYM_DEC_FAILED : copyOut(out, seedDecrypt.update(in, 0, len));
    }

    public int seed_decrypt_final(byte[] out) {
        try {
            if (seedDecrypt == null) {
                return RSKSWException.RSKSW_ERR_SYM_DEC_FAILED;
            }
            int rest = copyOut(out, seedDecrypt.doFinal());
            seedDecrypt = null;
            return rest;
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SYM_WRONG_PADDING;
        }
    }

    /** An X.509 certificate or a SubjectPublicKeyInfo. */
    public static PublicKey publicKey(byte[] der, int len) throws Exception {
        byte[] data = Arrays.copyOf(der, len);
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data)).getPublicKey();
        } catch (Exception notCertificate) {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
        }
    }

    public static PrivateKey privateKey(byte[] der, int len) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(der, len)));
    }

    private static String rsaCipherName(int padding) {
        return padding == 2 ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding";
    }

    public int asym_encrypt(byte[] out, byte[] in, int len, byte[] key, int keyLen, int padding) {
        try {
            Cipher c = Cipher.getInstance(rsaCipherName(padding));
            c.init(Cipher.ENCRYPT_MODE, publicKey(key, keyLen));
            return copyOut(out, c.doFinal(in, 0, len));
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_ASYM;
        }
    }

    public int asym_decrypt(byte[] out, byte[] in, int len, byte[] key, int keyLen, int padding) {
        try {
            Cipher c = Cipher.getInstance(rsaCipherName(padding));
            c.init(Cipher.DECRYPT_MODE, privateKey(key, keyLen));
            return copyOut(out, c.doFinal(in, 0, len));
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_ASYM;
        }
    }

    private static Signature signature(int alg, int padding) throws Exception {
        String hash = hashName(alg);
        Signature s = Signature.getInstance(hash.replace("-", "") + "withRSA" + (padding == 2 ? "/PSS" : ""), BC);
        if (padding == 2) {
            int saltLen = MessageDigest.getInstance(hash).getDigestLength();
            s.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), saltLen, 1));
        }
        return s;
    }

    public int asym_sign(byte[] out, byte[] in, int len, byte[] key, int keyLen, int alg, int padding) {
        try {
            Signature s = signature(alg, padding);
            s.initSign(privateKey(key, keyLen));
            s.update(in, 0, len);
            return copyOut(out, s.sign());
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_SIGN_FAILED;
        }
    }

    /** Verifies sig over data with the public key: 0 when it holds, -3033 when it does not. */
    public int asym_verify(byte[] data, int dataLen, byte[] sig, int sigLen, byte[] key, int keyLen, int alg, int padding) {
        try {
            Signature s = signature(alg, padding);
            s.initVerify(publicKey(key, keyLen));
            s.update(data, 0, dataLen);
            return s.verify(Arrays.copyOf(sig, sigLen)) ? 0 : ERR_VERIFY;
        } catch (java.security.SignatureException e) {
            return ERR_VERIFY;
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    /** KCDSA is in neither the JDK nor BouncyCastle: these answer that the algorithm can't be used. */
    public int asym_sign_kcdsa(byte[] out, byte[] in, int len, byte[] pri, int priLen, byte[] pub, int pubLen,
                               byte[] params, int paramsLen, int alg, int padding) {
        return RSKSWException.RSKSW_ERR_KCDSA_INVALID_PARAM;
    }

    public int asym_verify_kcdsa(byte[] data, int dataLen, byte[] sig, int sigLen, byte[] pub, int pubLen,
                                 byte[] params, int paramsLen, int alg, int padding) {
        return RSKSWException.RSKSW_ERR_KCDSA_INVALID_PARAM;
    }

    public int generateKeyPairRSA(byte[] pubOut, byte[] priOut, int[] lens, int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits, random);
            KeyPair kp = g.generateKeyPair();
            lens[0] = copyOut(pubOut, kp.getPublic().getEncoded());
            lens[1] = copyOut(priOut, kp.getPrivate().getEncoded());
            return lens[0] < 0 || lens[1] < 0 ? RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW : 0;
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_ASYM;
        }
    }

    /** 0 when the private key belongs to the public key (same modulus and public exponent). */
    public int checkKeyPairRSA(byte[] pub, int pubLen, byte[] pri, int priLen) {
        try {
            RSAPublicKey p = (RSAPublicKey) publicKey(pub, pubLen);
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) privateKey(pri, priLen);
            return p.getModulus().equals(k.getModulus()) && p.getPublicExponent().equals(k.getPublicExponent())
                    ? 0 : RSKSWException.RSKSW_ERR_PKCS1_WRONG_KEY_TYPE;
        } catch (Exception e) {
            return ERR_INPUT;
        }
    }

    /**
     * The library's QR key is not available: the stand-in reads the QR payload as the plain message.
     */
    public int qrdecrypt(byte[] out, byte[] in, int len, int securityLevel) {
        return len > 3 ? copyOut(out, Arrays.copyOf(in, len)) : -1;
    }

    public int cmpIssueInit(String keyvh, String keyid, int serviceType, byte[] pin, int pinLen, byte[] content, int contentLen,
                            int keyBits, int issueMode) {
        return CmpClient.session.issueInit(keyvh, keyid, serviceType, Arrays.copyOf(pin, pinLen), keyBits, issueMode);
    }

    public int cmpUpdateInit(byte[] password, int passwordLen, byte[] cert, int certLen, byte[] key, int keyLen,
                             byte[] content, int contentLen, int serviceType, int keyBits) {
        return CmpClient.session.updateInit(Arrays.copyOf(password, passwordLen), Arrays.copyOf(cert, certLen),
                Arrays.copyOf(key, keyLen), serviceType, keyBits);
    }

    public int cmp_PKIMessage(byte[] out, int bodyType) {
        try {
            return copyOut(out, CmpClient.session.request(bodyType));
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    public int cmp_dPKIMessage(byte[] in, int len, int bodyType) {
        return CmpClient.session.response(Arrays.copyOf(in, len), bodyType);
    }

    public int cmpFinal(byte[] password, int passwordLen, int no, String path) {
        return CmpClient.session.finish(Arrays.copyOf(password, passwordLen));
    }

    public int cmpGetErrMsg(byte[] out) {
        byte[] msg = CmpClient.session.errorMessage.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return copyOut(out, Arrays.copyOf(msg, Math.min(msg.length, out.length)));
    }
}
