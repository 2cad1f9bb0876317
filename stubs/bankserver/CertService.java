// Stand-in for the bank's certificate services (part of the bank server stand-in, BankServer), on
// POST /serviceEndpoint/httpService/request.json:
//   SRxef validateRxef            the signature (elcrSgnVl, CMS SignedData in Base64) verifies with its signer's
//                                 certificate, which is in its validity period -> SRxef06OutDto.resultCode 00
//   SSelfAthz validateWusOfrcAthzDcmn  the same, and a VID random (vidVl) is given -> SSelfAthz03OutDto 00
//   SMobileSectionEncDec getServerCert  a new session id and this server's channel certificate (PEM)
//   mobenc=<message>              channel encryption: the session key is decrypted with the server's key, the
//                                 request inside is answered by this server and the answer sent back encrypted
// Messages are RSKSWChannelEncrypt's: Base64 of five length-prefixed fields (session id, RSA-encrypted session
// key, IV, SEED-CBC ciphertext, HMAC-SHA1 of IV and ciphertext).
package bankserver;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CertService {
    private static final Provider BC = new BouncyCastleProvider();
    private final KeyPair keys;
    private final X509CertificateHolder cert;
    private final Map<String, Boolean> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String self;

    /** self: this server's request URL, where the requests inside channel messages are answered. */
    CertService(String self) throws Exception {
        this.self = self;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=channel,O=bank,C=KR");
        cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 365L * 86400000L),
                name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
    }

    /** The answer to a request of these services (status and body), or null for another request. */
    Object[] answer(String body) throws Exception {
        if (body.startsWith("mobenc=")) {
            return channel(body.substring("mobenc=".length()));
        }
        JSONObject request = new JSONObject(body);
        String operation = request.getJSONObject("header").optString("operation");
        JSONObject data = request.optJSONObject("data");
        switch (operation) {
            case "validateRxef":
                return ok(new JSONObject().put("SRxef06OutDto", result(verified(data.optString("elcrSgnVl")))));
            case "validateWusOfrcAthzDcmn":
                boolean vid = !data.optString("vidVl").isEmpty() && Base64.getDecoder().decode(data.optString("vidVl")).length > 0;
                return ok(new JSONObject().put("SSelfAthz03OutDto", result(vid && verified(data.optString("elcrSgnVl")))));
            case "getServerCert":
                String sid = new BigInteger(64, random).toString(16);
                sessions.put(sid, true);
                String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                        + "\n-----END CERTIFICATE-----\n";
                return ok(new JSONObject().put("SMobileSectionEncDec01OutDto", new JSONObject().put("certPem", pem).put("sid", sid)));
            default:
                return null;
        }
    }

    private static Object[] ok(JSONObject out) throws Exception {
        return new Object[] {200, out.put("header", new JSONObject().put("rspnCd", "0")).toString()};
    }

    private static JSONObject result(boolean good) throws Exception {
        return new JSONObject().put("resultCode", good ? "00" : "99");
    }

    private static boolean verified(String signature) {
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(signature));
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
                if (!holder.isValidOn(new Date()) || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder))) {
                    return false;
                }
            }
            return !signed.getSignerInfos().getSigners().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private Object[] channel(String message) throws Exception {
        byte[][] f = new byte[5][];
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(message.trim())))) {
            for (int i = 0; i < f.length; i++) {
                f[i] = new byte[in.readInt()];
                in.readFully(f[i]);
            }
        }
        String sid = new String(f[0], StandardCharsets.UTF_8);
        if (!sessions.containsKey(sid)) {
            return new Object[] {403, "unknown session " + sid};
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] sessionKey = rsa.doFinal(f[1]);
        if (!MessageDigest.isEqual(mac(sessionKey, f[2], f[3]), f[4])) {
            return new Object[] {400, "bad MAC"};
        }
        Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
        seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "SEED"), new IvParameterSpec(f[2]));
        String request = new String(seed.doFinal(f[3]), StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(self).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        byte[] answer;
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            answer = in.readAllBytes();
        }

        byte[] iv = new byte[16];
        random.nextBytes(iv);
        seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SEED"), new IvParameterSpec(iv));
        byte[] cipher = seed.doFinal(answer);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (byte[] field : new byte[][] {f[0], new byte[0], iv, cipher, mac(sessionKey, iv, cipher)}) {
                out.writeInt(field.length);
                out.write(field);
            }
        }
        return new Object[] {status, Base64.getEncoder().encodeToString(bytes.toByteArray())};
    }

    private static byte[] mac(byte[] key, byte[] iv, byte[] cipher) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        mac.update(iv);
        return mac.doFinal(cipher);
    }
}
