package com.dalleria.ksw;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;

/** Certificates that the tests make: a CA, the certificates it issues and their PKCS#8 encrypted keys. */
public final class TestCerts {
    public final KeyPair keys;
    public final X509CertificateHolder cert;

    private TestCerts(KeyPair keys, X509CertificateHolder cert) {
        this.keys = keys;
        this.cert = cert;
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509CertificateHolder issue(X500Name issuer, PrivateKey issuerKey, String subject, KeyPair keys) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now), new Date(now - 86400000L),
                new Date(now + 365L * 86400000L), new X500Name(subject), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
    }

    public static TestCerts ca() throws Exception {
        KeyPair keys = keyPair();
        X500Name name = new X500Name("CN=Test CA,O=yessign,C=KR");
        return new TestCerts(keys, issue(name, keys.getPrivate(), name.toString(), keys));
    }

    public TestCerts issue(String subject) throws Exception {
        KeyPair holder = keyPair();
        return new TestCerts(holder, issue(cert.getSubject(), keys.getPrivate(), subject, holder));
    }

    /** The certificate's key as PKCS#8 EncryptedPrivateKeyInfo (PBES2, AES-256), with the VID random R when given. */
    public byte[] encryptedKey(String password, byte[] vidRandom) throws Exception {
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
        if (vidRandom != null) {
            info = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), new DERSet(
                    new Attribute(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"),
                            new DERSet(new DERBitString(vidRandom)))));
        }
        return new PKCS8EncryptedPrivateKeyInfoBuilder(info).build(new JcePKCSPBEOutputEncryptorBuilder(
                NISTObjectIdentifiers.id_aes256_CBC).setProvider(new BouncyCastleProvider()).build(password.toCharArray())).getEncoded();
    }
}
