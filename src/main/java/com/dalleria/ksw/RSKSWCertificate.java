package com.dalleria.ksw;

import com.dalleria.crypto.CertificatePolicies;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.X509Extensions;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A stored certificate: its X.509 data (signCert.der) and, in the same folder, its PKCS#8 encrypted
 * private key (signPri.key), the key-management pair (kmCert.der, kmPri.key) and, for a PIN/bio
 * certificate, its PIN data (pinbio.dat).
 */
public class RSKSWCertificate {
    public static final String CERT_FILE = "signCert.der";
    public static final String KEY_FILE = "signPri.key";
    public static final String KM_CERT_FILE = "kmCert.der";
    public static final String KM_KEY_FILE = "kmPri.key";
    public static final String PINBIO_FILE = "pinbio.dat";

    private final byte[] certData;
    private final Certificate cert;
    private final String path;
    private final String keyPath;
    private byte[] keyData;

    public RSKSWCertificate(byte[] certData, String path) throws RSKSWException {
        this(certData, path, path == null ? null : path + "/" + CERT_FILE, path == null ? null : path + "/" + KEY_FILE);
    }

    public RSKSWCertificate(byte[] certData, String path, String certPath, String keyPath) throws RSKSWException {
        if (certData == null || certData.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_X509_INVALID_INPUT);
        }
        try {
            this.cert = Certificate.getInstance(certData);
        } catch (RuntimeException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_X509_DECODE_ERROR);
        }
        this.certData = certData;
        this.path = path;
        this.keyPath = keyPath;
    }

    /** A certificate held in memory with its encrypted private key. */
    public static RSKSWCertificate withKey(byte[] certData, byte[] keyData) throws RSKSWException {
        RSKSWCertificate cert = new RSKSWCertificate(certData, null, null, null);
        cert.keyData = keyData;
        return cert;
    }

    public String getPath() {
        return path;
    }

    private byte[] read(String file) {
        try {
            return file == null || !new File(file).exists() ? null : RSKSWUtils.readFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    public byte[] getCertData() {
        return certData;
    }

    /** The stored key as its file holds it now (a password change rewrites it); the key given to withKey otherwise. */
    public byte[] getKeyData() {
        return keyPath == null ? keyData : read(keyPath);
    }

    public byte[] getKmCertData() {
        return path == null ? null : read(path + "/" + KM_CERT_FILE);
    }

    public byte[] getKmKeyData() {
        return path == null ? null : read(path + "/" + KM_KEY_FILE);
    }

    public boolean isBioPin() {
        return path != null && new File(path, PINBIO_FILE).exists();
    }

    public String getVersion() {
        return "V" + cert.getVersionNumber();
    }

    public String getSerialNumber() {
        return cert.getSerialNumber().getValue().toString();
    }

    public String getSignatureAlgorithm() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(cert.getSignatureAlgorithm());
    }

    public String getSubjectDn() {
        return cert.getSubject().toString();
    }

    public String getIssuerDn() {
        return cert.getIssuer().toString();
    }

    private static String rdn(X500Name name, org.bouncycastle.asn1.ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    public String getIssuerCn() {
        return rdn(cert.getIssuer(), BCStyle.CN);
    }

    /** The issuing certification authority: the issuer's organization. */
    public String getCertCompany() {
        return rdn(cert.getIssuer(), BCStyle.O);
    }

    private static String day(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return f.format(date);
    }

    public String getNotBefore() {
        return day(cert.getStartDate().getDate());
    }

    public String getNotAfter() {
        return day(cert.getEndDate().getDate());
    }

    /** -1 when the certificate has expired (or is not valid yet), else the days it has left. */
    public int isExpired() {
        long now = System.currentTimeMillis();
        long end = cert.getEndDate().getDate().getTime();
        if (now > end || now < cert.getStartDate().getDate().getTime()) {
            return -1;
        }
        return (int) ((end - now) / 86400000L);
    }

    /** The first policy OID of the certificatePolicies extension, read by X509Extensions. */
    public String getPolicyOid() {
        try {
            if (cert.getTBSCertificate().getExtensions() == null) {
                return "";
            }
            byte[] extensions = cert.getTBSCertificate().getExtensions().getEncoded(ASN1Encoding.DER);
            CertificatePolicies policies = new X509Extensions(extensions, 0).certificatePolicies;
            return policies == null ? "" : policies.getPolicyOid();
        } catch (IOException | RSKSWException e) {
            return "";
        }
    }

    /** A certificate of this module: an X.509 v3 certificate with an RSA key. */
    public boolean isValidFormat() {
        try {
            return cert.getVersionNumber() == 3 && KSNative.publicKey(certData, certData.length) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Stored under the folder of its issuing authority (NPKI/<organization>/USER/...). */
    public boolean isInIssuerPath() {
        return path != null && path.contains("/" + getCertCompany() + "/");
    }

    /** The PKCS#8 PrivateKeyInfo of the key, opened with the password; -8501 when it does not open it. */
    public byte[] decryptKey(byte[] password) throws RSKSWException {
        byte[] key = getKeyData();
        if (key == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8);
        }
        byte[] info;
        try {
            info = new PKCS8EncryptedPrivateKeyInfo(key).decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder()
                    .setProvider(KSNative.BC).build(chars(password))).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        }
        if (KSNative.getInstance().checkKeyPairRSA(certData, certData.length, info, info.length) != 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        }
        return info;
    }

    /** Encrypts a PKCS#8 PrivateKeyInfo under the password (PBES2, PBKDF2 and SEED-CBC). */
    public static byte[] encryptKey(byte[] privateKeyInfo, byte[] password) throws RSKSWException {
        try {
            return new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(privateKeyInfo))
                    .build(new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider(KSNative.BC)
                            .setIterationCount(2048).build(chars(password))).getEncoded();
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS5);
        }
    }

    private static char[] chars(byte[] password) {
        return new String(password, StandardCharsets.UTF_8).toCharArray();
    }
}
