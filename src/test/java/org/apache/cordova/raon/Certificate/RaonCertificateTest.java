package org.apache.cordova.raon.Certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.dalleria.ksw.TestCerts;
import com.garrara.oksavingbank.StartedApp;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import certserver.IcrpRelay;
import loopback.Loopback;

/** RaonCertificate's jobs through the started app, on certificates that the test makes. */
@RunWith(RobolectricTestRunner.class)
public class RaonCertificateTest {
    private static final String SUBJECT = "CN=Hong Gildong,OU=personal,O=yessign,C=KR";
    private StartedApp app;
    private TestCerts user;

    /** A password as the secure keypad gives it to the plugin: encrypted under the plugin's PBKDF2 key, in hex. */
    private static String keypad(String password) throws Exception {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init("PBKDF2_KEY_PLACEHOLDER".getBytes(), new byte[0], 1024);
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(new byte[16]));
        return Hex.toHexString(seed.doFinal(password.getBytes()));
    }

    @Before
    public void storeACertificate() throws Exception {
        app = StartedApp.start();
        user = TestCerts.ca().issue(SUBJECT);
        RSKSWCertManager.getInstance(app.activity).saveCert(user.cert.getEncoded(),
                user.encryptedKey("pass1234!", "vid-random-R".getBytes()));
    }

    private JSONObject exec(String action, JSONObject args) throws Exception {
        StartedApp.Call call = app.exec("RaonCertificate", action, new JSONArray().put(args).toString());
        return new JSONObject(call.results.get(0).getMessage());
    }

    private JSONObject cert(String... pairs) throws Exception {
        JSONObject args = new JSONObject().put("serialNumber", user.cert.getSerialNumber().toString())
                .put("subjectDn", user.cert.getSubject().toString());
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        return args;
    }

    @Test
    public void theStoreListsChecksChangesAndDeletes() throws Exception {
        JSONObject list = exec("certificateList", new JSONObject());
        assertEquals("0000", list.getString("resultCode"));
        assertEquals("1", list.getString("count"));
        JSONObject item = list.getJSONArray("list").getJSONObject(0);
        assertEquals(SUBJECT, item.getString("subjectDn"));
        assertEquals("yessign", item.getString("certCompany"));

        assertEquals("1100", exec("checkPWCertificate", cert("nowPW", keypad("wrong1234!"))).getString("resultCode"));
        assertEquals("0000", exec("checkPWCertificate", cert("nowPW", keypad("pass1234!"))).getString("resultCode"));
        RSKSWCertificate held = RSKSWCertManager.getInstance(app.activity).getArrCert().get(0);
        held.decryptKey("pass1234!".getBytes());
        assertEquals("1200", exec("changePWCertificate", cert("nowPW", keypad("pass1234!"), "changePW", keypad("ab1!")))
                .getString("resultCode"));
        assertEquals("1203", exec("changePWCertificate", cert("nowPW", keypad("pass1234!"), "changePW", keypad("abcdef12345")))
                .getString("resultCode"));
        assertEquals("0000", exec("changePWCertificate", cert("nowPW", keypad("pass1234!"), "changePW", keypad("new-pass-5678")))
                .getString("resultCode"));
        assertEquals("0000", exec("checkPWCertificate", cert("nowPW", keypad("new-pass-5678"))).getString("resultCode"));
        held.decryptKey("new-pass-5678".getBytes());

        assertEquals("0000", exec("deleteCertificate", cert("nowPW", keypad("new-pass-5678"))).getString("resultCode"));
        assertEquals("0", exec("certificateList", new JSONObject()).getString("count"));
        assertEquals("2000", exec("checkPWCertificate", cert("nowPW", keypad("new-pass-5678"))).getString("resultCode"));
    }

    @Test
    public void signingSignsAndTheBankVerifies() throws Exception {
        JSONObject signed = exec("signCertificate", cert("nowPW", keypad("pass1234!"), "signString", "transfer 1000 KRW"));
        assertEquals(signed.toString(), "0000", signed.getString("resultCode"));
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signed.getString("signDataB64")));
        assertArrayEquals("transfer 1000 KRW".getBytes(), (byte[]) cms.getSignedContent().getContent());
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(user.cert)));

        JSONObject withVid = exec("signCertificateWithVID", cert("nowPW", keypad("pass1234!"), "signString", "identity",
                "signVIDBefore", "900101", "signVIDAfter", "1234567"));
        assertEquals(withVid.toString(), "0000", withVid.getString("resultCode"));

        assertEquals("1100", exec("signCertificate", cert("nowPW", keypad("pass1234?"), "signString", "x")).getString("resultCode"));
    }

    @Test
    public void icrpMovesTheCertificateThroughTheRelay() throws Exception {
        try (IcrpRelay relay = new IcrpRelay(0)) {
            System.setProperty("security.icrp", InetAddress.getLoopbackAddress().getHostAddress() + ":" + relay.getPort());
            // importing before a number was asked for answers a failure
            assertEquals("9999", exec("importCertificate", new JSONObject()).getString("resultCode"));
            JSONObject code = exec("importCertificateForCode", new JSONObject());
            assertEquals(code.toString(), "0000", code.getString("resultCode"));
            JSONObject wrongNumber = exec("exportCertificate", cert("numToStr1", "0000", "numToStr2", "0000", "numToStr3",
                    code.getString("numToStr3").equals("0000") ? "0001" : "0000"));
            assertEquals("9999", wrongNumber.getString("resultCode"));
            assertTrue(wrongNumber.getString("resultMsg").contains("올바른 인증번호"));

            JSONObject exported = exec("exportCertificate", cert("numToStr1", code.getString("numToStr1"),
                    "numToStr2", code.getString("numToStr2"), "numToStr3", code.getString("numToStr3")));
            assertEquals(exported.toString(), "0000", exported.getString("resultCode"));
            RSKSWICRProtocol.securityLevel = RSKSWICRProtocol.RSKSWConstCRSecLevel_SHA256; // the importing device's own level
            assertEquals("0000", exec("deleteCertificate", cert("nowPW", keypad("pass1234!"))).getString("resultCode"));

            JSONObject imported = exec("importCertificate", new JSONObject());
            assertEquals(imported.toString(), "0000", imported.getString("resultCode"));
            assertEquals("0000", exec("checkPWCertificate", cert("nowPW", keypad("pass1234!"))).getString("resultCode"));
        } finally {
            System.clearProperty("security.icrp");
        }
    }

    @Test
    public void anEmptyTokenFromTheRelayIsANetworkFailure() throws Exception {
        AtomicInteger sessions = new AtomicInteger();
        // the first session's number and every certificate come as empty tokens
        try (ServerSocket relay = Loopback.serve(0, s -> {
            boolean first = sessions.getAndIncrement() == 0;
            try (DataInputStream in = new DataInputStream(s.getInputStream());
                 DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
                while (true) {
                    byte type = in.readByte();
                    in.skipBytes(in.readUnsignedShort());
                    for (String token : type == 'I' ? new String[] {"SC200", first ? "" : "123456789012"} : new String[] {"SC201", ""}) {
                        out.writeByte('S');
                        out.writeShort(token.length());
                        out.writeBytes(token);
                    }
                }
            } catch (IOException e) {
                // the device closed the session
            }
        })) {
            System.setProperty("security.icrp", InetAddress.getLoopbackAddress().getHostAddress() + ":" + relay.getLocalPort());
            assertTrue(exec("importCertificateForCode", new JSONObject()).getString("resultMsg").contains("네트워크"));
            assertEquals("0000", exec("importCertificateForCode", new JSONObject()).getString("resultCode"));
            assertTrue(exec("importCertificate", new JSONObject()).getString("resultMsg").contains("네트워크"));
        } finally {
            System.clearProperty("security.icrp");
        }
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelEncryptionRoundTripsWithTheBank() throws Exception {
        String versionRequest = "{\"header\":{\"operation\":\"getMblVerInfo\"},\"data\":{\"os\":\"android\"}}";
        JSONObject answered = exec("httpRequestChannelEncrypt", new JSONObject().put("requestBody", versionRequest));
        assertEquals(answered.toString(), "0000", answered.getString("resultCode"));
        assertEquals("200", answered.getString("responseCode"));
        assertTrue(new JSONObject(answered.getString("responseBody")).has("SMblVerInfoOutDto"));

        String url = StartedApp.server().url() + "/serviceEndpoint/httpService/request.json";
        JSONObject session = new JSONObject(post(url, "{\"header\":{\"operation\":\"getServerCert\"}}"))
                .getJSONObject("SMobileSectionEncDec01OutDto");
        assertEquals("0000", exec("initChannelEncryption", new JSONObject().put("sid", session.getString("sid"))
                .put("cert", session.getString("certPem"))).getString("resultCode"));
        JSONObject encrypted = exec("channelEncrypt", new JSONObject().put("plainData", versionRequest));
        assertEquals("0000", encrypted.getString("resultCode"));
        String reply = post(url, "mobenc=" + encrypted.getString("encryptedData"));
        JSONObject decrypted = exec("channelDecrypt", new JSONObject().put("encryptedData", reply));
        assertEquals("0000", decrypted.getString("resultCode"));
        assertTrue(new JSONObject(decrypted.getString("plainData")).has("SMblVerInfoOutDto"));
        assertEquals("9999", exec("channelDecrypt", new JSONObject().put("encryptedData", reply.substring(8))).getString("resultCode"));
    }
}
