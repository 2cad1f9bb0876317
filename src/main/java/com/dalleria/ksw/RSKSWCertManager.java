package com.dalleria.ksw;

import android.content.Context;
import android.os.Environment;

import com.dalleria.crypto.CryptoFacade;
import com.dalleria.crypto.Signer;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The certificate store. A certificate is kept in NPKI/<issuer organization>/USER/<subject>/ under the
 * storage places that the modes name (bits: 1 external storage, 2 the app's external files, 4 the app's
 * files, 8 the app's no-backup files); saving uses the lowest place of the saving mode, loading every place
 * of the loading mode. In MTranskey mode each password given is the secure keypad's encrypted data.
 */
public final class RSKSWCertManager {
    private static final ASN1ObjectIdentifier VID_RANDOM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
    private static RSKSWCertManager instance;

    private final Context context;
    private int loadingMode = 0x0F;
    private int savingMode = 4;
    private byte[] pbkdf2Key;

    private RSKSWCertManager(Context context) {
        this.context = context;
    }

    /** The manager of the application that the context belongs to. */
    public static synchronized RSKSWCertManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new RSKSWCertManager(app);
        }
        return instance;
    }

    public void setCertLoadingMode(int mode) {
        loadingMode = mode;
    }

    public void setCertSavingMode(int mode) {
        savingMode = mode;
    }

    public void setCertPwdModeMTranskey(byte[] key) {
        pbkdf2Key = key;
    }

    private File place(int bit) {
        switch (bit) {
            case 1: return Environment.getExternalStorageDirectory();
            case 2: return context.getExternalFilesDir(null);
            case 4: return context.getFilesDir();
            default: return context.getNoBackupFilesDir();
        }
    }

    private byte[] password(byte[] given) throws RSKSWException {
        if (given == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        return pbkdf2Key == null ? given : RSKSWUtils.getPasswdFromTranskeyEncData(pbkdf2Key, given);
    }

    /** The certificates in the places of the loading mode. */
    public ArrayList<RSKSWCertificate> getArrCert() {
        ArrayList<RSKSWCertificate> certs = new ArrayList<>();
        for (int bit = 1; bit <= 8; bit <<= 1) {
            File npki = (loadingMode & bit) == 0 || place(bit) == null ? null : new File(place(bit), "NPKI");
            File[] cas = npki == null ? null : npki.listFiles();
            for (File ca : cas == null ? new File[0] : cas) {
                File[] users = new File(ca, "USER").listFiles();
                for (File user : users == null ? new File[0] : users) {
                    File certFile = new File(user, RSKSWCertificate.CERT_FILE);
                    try {
                        certs.add(new RSKSWCertificate(RSKSWUtils.readFile(certFile.getPath()), user.getPath()));
                    } catch (IOException | RSKSWException e) {
                        RSKSWLog.printStackTrace(e);
                    }
                }
            }
        }
        return certs;
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private File save(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey) throws RSKSWException, IOException {
        RSKSWCertificate certificate = RSKSWCertificate.withKey(cert, key);
        try {
            new PKCS8EncryptedPrivateKeyInfo(key);
            if (kmKey != null) {
                new PKCS8EncryptedPrivateKeyInfo(kmKey);
            }
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8);
        }
        int bit = Integer.lowestOneBit(savingMode);
        if (bit == 0 || place(bit) == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED);
        }
        File dir = new File(place(bit), "NPKI/" + certificate.getCertCompany() + "/USER/"
                + certificate.getSubjectDn().replace('/', '_'));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(dir.getPath());
        }
        write(new File(dir, RSKSWCertificate.CERT_FILE), cert);
        write(new File(dir, RSKSWCertificate.KEY_FILE), key);
        if (kmCert != null && kmKey != null) {
            write(new File(dir, RSKSWCertificate.KM_CERT_FILE), kmCert);
            write(new File(dir, RSKSWCertificate.KM_KEY_FILE), kmKey);
        }
        return dir;
    }

    public boolean saveCert(byte[] cert, byte[] key) throws RSKSWException, IOException {
        return save(cert, key, null, null).isDirectory();
    }

    public boolean saveCert(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey) throws RSKSWException, IOException {
        return save(cert, key, kmCert, kmKey).isDirectory();
    }

    /** Saves a PIN/bio certificate with its PIN data. */
    public boolean savePinBioCert(byte[] cert, byte[] key, byte[] pinBioData) throws RSKSWException, IOException {
        if (pinBioData == null || pinBioData.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_E1_IS_NULL);
        }
        File dir = save(cert, key, null, null);
        write(new File(dir, RSKSWCertificate.PINBIO_FILE), pinBioData);
        return true;
    }

    public int delCert(RSKSWCertificate cert) {
        File[] files = cert.getPath() == null ? null : new File(cert.getPath()).listFiles();
        if (files == null) {
            return RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
        }
        for (File f : files) {
            f.delete();
        }
        return new File(cert.getPath()).delete() ? 0 : RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
    }

    public boolean checkPassword(RSKSWCertificate cert, byte[] password) {
        try {
            cert.decryptKey(password(password));
            return true;
        } catch (RSKSWException e) {
            return false;
        }
    }

    /**
     * 0 when the new password is allowed, else why not: at least 10 characters (-8911), with a letter
     * (-8912), a digit (-8913) and a special character (-8914), all printable ASCII other than the quotes,
     * backslash, bar and space (-8915).
     */
    public int checkComplexity(byte[] password) {
        String pw;
        try {
            pw = new String(password(password), "UTF-8");
        } catch (Exception e) {
            return RSKSWException.RSKSW_ERR_INVALID_INPUT;
        }
        if (pw.length() < 10) {
            return RSKSWException.RSKSW_ERR_PWD_SHORT_LENGTH;
        }
        if (!pw.matches(".*[A-Za-z].*")) {
            return RSKSWException.RSKSW_ERR_PWD_NO_ALPHABET;
        }
        if (!pw.matches(".*[0-9].*")) {
            return RSKSWException.RSKSW_ERR_PWD_NO_NUMERIC;
        }
        if (!pw.matches(".*[^A-Za-z0-9].*")) {
            return RSKSWException.RSKSW_ERR_PWD_NO_SPECIAL_CHAR;
        }
        if (!pw.matches("[!-~&&[^'\"\\\\|]]*")) {
            return RSKSWException.RSKSW_ERR_PWD_UNAVAILABLE_CHAR;
        }
        return 0;
    }

    /** Encrypts the certificate's keys under the new password: 0, -8501 for a wrong one, -8502 when it fails. */
    public int changePassword(RSKSWCertificate cert, byte[] oldPassword, byte[] newPassword) {
        try {
            byte[] oldPw = password(oldPassword);
            byte[] newPw = password(newPassword);
            byte[] key = RSKSWCertificate.encryptKey(cert.decryptKey(oldPw), newPw);
            if (cert.getKmKeyData() != null) {
                RSKSWCertificate km = RSKSWCertificate.withKey(cert.getKmCertData(), cert.getKmKeyData());
                write(new File(cert.getPath(), RSKSWCertificate.KM_KEY_FILE), RSKSWCertificate.encryptKey(km.decryptKey(oldPw), newPw));
            }
            write(new File(cert.getPath(), RSKSWCertificate.KEY_FILE), key);
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode == RSKSWException.RSKSW_ERR_INVALID_PASSWORD ? e.errorCode : RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED;
        } catch (IOException e) {
            return RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED;
        }
    }

    public byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException {
        return cmsSign(cert, data, password, new byte[0]);
    }

    /**
     * CMS SignedData of the data, which it holds, with the signer's certificate; the hash is named by
     * hashName (as "SHA256"), SHA-256 when it is empty.
     */
    public byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] password, byte[] hashName) throws RSKSWException {
        String hash = hashName == null || hashName.length == 0 ? "SHA256" : new String(hashName);
        return Signer.cms(cert, cert.decryptKey(password(password)), data, hash, true);
    }

    /** The identity-check random (VID R) that the private key's attributes carry. */
    public byte[] getRandom(RSKSWCertificate cert, byte[] password) throws RSKSWException {
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(cert.decryptKey(password(password)));
        ASN1Set attributes = info.getAttributes();
        for (int i = 0; attributes != null && i < attributes.size(); i++) {
            Attribute attribute = Attribute.getInstance(attributes.getObjectAt(i));
            if (attribute.getAttrType().equals(VID_RANDOM)) {
                Object value = attribute.getAttrValues().getObjectAt(0);
                return value instanceof ASN1BitString ? ((ASN1BitString) value).getOctets() : ASN1OctetString.getInstance(value).getOctets();
            }
        }
        throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_VIDRANDOM_FAILED);
    }

    /** Signs the message with the key and verifies it with the certificate: 0, -8501 or -8504. */
    public int selfVerify(RSKSWCertificate cert, byte[] message, byte[] password) {
        try {
            byte[] keyInfo = cert.decryptKey(password(password));
            byte[] signature = CryptoFacade.sign(message, keyInfo, 3, 1);
            return CryptoFacade.verify(message, signature, cert.getCertData(), 3, 1) ? 0 : RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED;
        } catch (RSKSWException e) {
            return e.errorCode == RSKSWException.RSKSW_ERR_INVALID_PASSWORD ? e.errorCode : RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED;
        }
    }

    /** Renews the certificate over CMP with the CA at host:port and saves the new one: CODE and MESSAGE. */
    public Hashtable<String, String> update(RSKSWCertificate cert, byte[] password, String host, int port, int serviceType)
            throws RSKSWException {
        RSKSWCmp cmp = new RSKSWCmp(context, host, port, serviceType);
        int rc = cmp.updateInit(cert, password(password), null);
        if (rc >= 0) {
            rc = cmp.updateMain();
        }
        if (rc >= 0) {
            rc = cmp.updateFinal(password(password), cert, RSKSWDefine.RSKSWConstCertMode_DEFAULT, cert.getPath());
        }
        if (rc >= 0) {
            rc = cmp.cmpSave();
        }
        Hashtable<String, String> result = new Hashtable<>();
        result.put("CODE", String.valueOf(rc));
        result.put("MESSAGE", rc >= 0 ? "" : cmp.getCmpError());
        return result;
    }
}
