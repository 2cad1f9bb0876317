package com.dalleria.ksw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalleria.crypto.CryptoFacade;
import com.dalleria.crypto.SeedCipher;
import com.dalleria.crypto.SeedDbCipher;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.List;

import certserver.CmpCa;

/** The CMP update (RSKSWCertManager.update through RSKSWCmp) against the CA stand-in, the file cipher's key and streamed SEED. */
@RunWith(RobolectricTestRunner.class)
public class RSKSWCmpTest {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private RSKSWCertificate stored(TestCerts user) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RSKSWCertManager manager = RSKSWCertManager.getInstance(context);
        manager.saveCert(user.cert.getEncoded(), user.encryptedKey("pass1234!", null));
        return manager.getArrCert().get(0);
    }

    @Test
    public void updateRenewsTheCertificateWithANewKey() throws Exception {
        TestCerts ca = TestCerts.ca();
        TestCerts user = ca.issue("CN=Hong,OU=personal,O=yessign,C=KR");
        RSKSWCertificate old = stored(user);
        try (CmpCa server = new CmpCa(0, ca.cert, ca.keys.getPrivate())) {
            RSKSWCertManager manager = RSKSWCertManager.getInstance(RuntimeEnvironment.getApplication());
            Hashtable<String, String> result = manager.update(old, "pass1234!".getBytes(), HOST, server.getPort(), 200);
            assertEquals(result.get("MESSAGE"), "0", result.get("CODE"));
            List<RSKSWCertificate> certs = manager.getArrCert();
            assertEquals(1, certs.size());
            RSKSWCertificate renewed = certs.get(0);
            assertNotEquals(old.getSerialNumber(), renewed.getSerialNumber());
            assertTrue(new X509CertificateHolder(renewed.getCertData()).isSignatureValid(
                    new JcaContentVerifierProviderBuilder().build(ca.cert)));
            assertTrue(manager.checkPassword(renewed, "pass1234!".getBytes()));
        }
    }

    @Test
    public void updateRefusesACaThatDidNotIssueTheCertificate() throws Exception {
        TestCerts ca = TestCerts.ca();
        RSKSWCertificate old = stored(TestCerts.ca().issue("CN=Kim,OU=personal,O=yessign,C=KR"));
        try (CmpCa server = new CmpCa(0, ca.cert, ca.keys.getPrivate())) {
            Hashtable<String, String> result = RSKSWCertManager.getInstance(RuntimeEnvironment.getApplication())
                    .update(old, "pass1234!".getBytes(), HOST, server.getPort(), 200);
            assertEquals(String.valueOf(RSKSWException.RSKSW_ERR_CMP_CACERTOPEN_FAIL), result.get("CODE"));
        }
    }

    @Test
    public void updateTakesTheKeypadsDataInTheKeypadMode() throws Exception {
        TestCerts ca = TestCerts.ca();
        RSKSWCertificate old = stored(ca.issue("CN=Lee,OU=personal,O=yessign,C=KR"));
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init("keypad-key".getBytes(), new byte[0], 1024);
        byte[] keypadKey = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        try (CmpCa server = new CmpCa(0, ca.cert, ca.keys.getPrivate())) {
            RSKSWCertManager manager = RSKSWCertManager.getInstance(RuntimeEnvironment.getApplication());
            manager.setCertPwdModeMTranskey("keypad-key".getBytes());
            Hashtable<String, String> result = manager.update(old,
                    CryptoFacade.symEncrypt("pass1234!".getBytes(), keypadKey, new byte[16], 2, 2, 4), HOST, server.getPort(), 200);
            assertEquals(result.get("MESSAGE"), "0", result.get("CODE"));
        }
    }

    @Test
    public void aFileKeyThatCannotBeHashedIsAFailure() {
        assertThrows(RSKSWException.class, () -> new SeedDbCipher(null)
                .KSH_SEED_CBC_Encrypt_DB("content".getBytes(), null, null, new byte[0], new byte[0]));
    }

    @Test
    public void aStreamedSeedChunkShorterThanABlockGivesNoBytesYet() throws Exception {
        SeedCipher seed = new SeedCipher();
        byte[] key = new byte[16], out = new byte[16];
        seed.CBCEncryptInit(key, key);
        assertEquals(0, seed.CBCEncryptUpdate(out, "plain".getBytes(), 5));
        assertEquals(16, seed.CBCEncryptFinal(out));
        seed.CBCDecryptInit(key, key);
        assertEquals(0, seed.CBCDecryptUpdate(out, out.clone(), 16));
    }

    @Test
    public void aStreamedSeedDecryptionEndsWithItsLastBlock() throws Exception {
        SeedCipher seed = new SeedCipher();
        byte[] key = new byte[16], out = new byte[16];
        byte[] sealed = seed.CBCEncryptPKCS("plain".getBytes(), key, key);
        seed.CBCDecryptInit(key, key);
        assertEquals(0, seed.CBCDecryptUpdate(out, sealed, sealed.length));
        assertEquals(5, seed.CBCDecryptFinal(out));
        assertEquals("plain", new String(out, 0, 5));
    }
}
