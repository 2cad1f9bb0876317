package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Signatures with a stored certificate's key, opened with its password. */
public final class Signer {
    private Signer() {
    }

    /** CMS SignedData of the data with the signer's certificate; attached holds the data in it. */
    public static byte[] cms(RSKSWCertificate cert, byte[] privateKeyInfo, byte[] data, String hash, boolean attached)
            throws RSKSWException {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert.getCertData());
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
                    .setProvider(KSNative.BC).build()).build(new JcaContentSignerBuilder(hash + "withRSA")
                    .setProvider(KSNative.BC).build(KSNative.privateKey(privateKeyInfo, privateKeyInfo.length)), holder));
            generator.addCertificate(holder);
            return generator.generate(new CMSProcessableByteArray(data), attached).getEncoded();
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_SIGN_FAILED);
        }
    }

    /** KOSCOM signature: CMS SignedData holding the data. */
    public static byte[] koscomSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException {
        return cms(cert, cert.decryptKey(password), data, "SHA256", true);
    }

    /** KOSCOM brief signature: CMS SignedData without the data (detached). */
    public static byte[] koscomBriefSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException {
        return cms(cert, cert.decryptKey(password), data, "SHA256", false);
    }

    /** Brief signature: the bare PKCS#1 SHA-256 signature. */
    public static byte[] briefSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException {
        return CryptoFacade.sign(data, cert.decryptKey(password), 3, 1);
    }
}
