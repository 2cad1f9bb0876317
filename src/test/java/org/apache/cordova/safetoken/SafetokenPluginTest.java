package org.apache.cordova.safetoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.garrara.oksavingbank.StartedApp;

import dravetra.crypto.ECC_KeyGen;
import dravetra.crypto.ECC_KeyPair;
import dravetra.crypto.RSA_Profile;
import dravetra.safetoken.Safetoken;
import dravetra.safetoken.SafetokenClient;
import dravetra.util.SignedData;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.safetoken.prompt.PatternPrompt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The Safetoken plugin through the started app: a token issued for kim@okbank (an RSA key whose
 * private exponent is the token's p), stored under a PIN, then signing through the PIN, a pattern
 * and a fingerprint. Every signature is checked with the issuer's public exponent.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetokenPluginTest {

    private static final String UID = "kim";
    private static final String ORG = "okbank";
    private static final String PIN = "1234";

    private StartedApp app;
    private RSAPublicKey issuer;
    private String token;

    @Before
    public void setUp() throws Exception {
        FakeAndroidKeyStore.install();
        Field shared = SafetokenClient.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        app = StartedApp.start();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        issuer = (RSAPublicKey) pair.getPublic();
        byte[] r = new byte[100];
        new SecureRandom().nextBytes(r);
        r[0] = 1;
        token = new RSA_Profile(UID + "@" + ORG, issuer.getModulus(),
                ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent(), new BigInteger(1, r), (short) 1).toString();
    }

    private List<PluginResult> exec(String action, String... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put(keyValues[i], keyValues[i + 1]);
        }
        List<PluginResult> results = new ArrayList<>();
        CallbackContext callback = new CallbackContext("safetoken", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        app.plugin("Safetoken").execute(action, new JSONArray().put(json.toString()), callback);
        idle();
        return results;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String code(List<PluginResult> results) throws Exception {
        assertEquals(1, results.size());
        return new JSONObject(results.get(0).getMessage()).getString("resultCode");
    }

    private void registerToken() throws Exception {
        assertEquals("0000", code(exec("registPinNumber", "type", "1", "token", token, "pinNumber", PIN)));
    }

    /** The signed data is the challenge and the message, and its signature opens with e. */
    private void assertSigned(String challenge, String message, List<PluginResult> results) throws Exception {
        assertEquals("0000", code(results));
        SignedData signed = new SignedData(new JSONObject(results.get(0).getMessage()).getString("signedData"));
        assertArrayEquals((challenge + message).getBytes(StandardCharsets.UTF_8), signed.getData());
        BigInteger n = issuer.getModulus();
        BigInteger hash = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signed.getData())).mod(n);
        assertEquals(hash, new BigInteger(1, signed.getSignature()).modPow(issuer.getPublicExponent(), n));
    }

    /** The PIN as the page sends it to checkPinNumber: PIN, time and index, under the plugin's AES key. */
    private static String sealedPin(String pin) throws Exception {
        byte[] key = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String plain = pin + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + "0001";
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void pinIsRegisteredCheckedAndRemoved() throws Exception {
        registerToken();
        assertEquals("0000", code(exec("checkToken", "uid", UID, "org", ORG)));

        assertSigned("r1", "transfer 1000", exec("checkPinNumber", "signData", "transfer 1000", "random", "r1",
                "uid", UID, "org", ORG, "pinNumber", sealedPin(PIN)));

        assertEquals("0000", code(exec("removePinNumber", "type", "1", "uid", UID, "org", ORG)));
        assertEquals("2002", code(exec("checkToken", "uid", UID, "org", ORG)));
    }

    @Test
    public void tokenWithA64ByteRReadsBackItsRAndVersion() throws Exception {
        byte[] r = new byte[64];
        r[0] = 1;
        BigInteger n = issuer.getModulus();
        Safetoken read = new Safetoken(new RSA_Profile(UID + "@" + ORG, n, n, new BigInteger(1, r), (short) 2).toString());
        assertEquals(new BigInteger(1, r), read.r());
        assertEquals(2, read.version());
    }

    @Test
    public void eccKeyPairReadFromItsSecretsHasItsPublicPoints() throws Exception {
        ECC_KeyPair pair = ECC_KeyGen.generateKeyPair("Secp256k1");
        byte[] stored = pair.toByteArray();
        assertArrayEquals(pair.getPublic(), new ECC_KeyPair(stored, 0, stored.length).getPublic());
    }

    @Test
    public void checksWithoutAFieldOrATokenAnswerTheirCodes() throws Exception {
        assertEquals("1111", code(exec("checkToken", "uid", UID)));
        assertEquals("2002", code(exec("checkBioCert", "title", "지문인증", "signData", "transfer 3000", "random", "r3",
                "uid", UID, "org", ORG)));
    }

    private PatternPrompt prompt() {
        return (PatternPrompt) app.activity.getSupportFragmentManager().findFragmentByTag(PatternPrompt.class.getName());
    }

    /** Draws through the dots (0 to 8, row by row) with one stroke. */
    private static void draw(PatternPrompt prompt, int... dots) {
        View view = prompt.patternLockView;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
            float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void patternIsRegisteredAndSignsAfterOneWrongPattern() throws Exception {
        registerToken();
        List<PluginResult> registration = exec("registPattern", "title", "패턴등록", "type", "11", "uid", UID, "org", ORG,
                "pinNumber", PIN, "forgotGuideDisplayYN", "0", "otherLoginGuideDisplayYN", "0", "otherLoginGuideText", "-");
        draw(prompt(), 0, 1, 2, 5);
        draw(prompt(), 0, 1, 2, 5);
        assertEquals("0000", code(registration));

        List<PluginResult> check = exec("checkPattern", "title", "패턴인증", "signData", "transfer 2000", "random", "r2",
                "uid", UID, "org", ORG, "forgotGuideDisplayYN", "0", "otherLoginGuideDisplayYN", "0", "otherLoginGuideText", "-");
        PatternPrompt prompt = prompt();
        RuntimeEnvironment.setQualifiers("+night"); // a change that the screen does not handle makes it again
        app.controller.configurationChange();
        idle();
        draw(prompt, 0, 3, 6, 7);
        assertTrue(check.isEmpty());
        assertTrue(prompt.errorTextView.getText().toString().endsWith("(1/5)"));

        draw(prompt, 0, 1, 2, 5);
        assertSigned("r2", "transfer 2000", check);
    }

    @Test
    public void fingerprintIsRegisteredAndSigns() throws Exception {
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowBiometricManager biometrics = Shadow.extract(app.activity.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        registerToken();
        assertEquals("0000", code(exec("checkBioCertPolicy")));

        List<PluginResult> registration = exec("registBioCert", "title", "지문등록", "uid", UID, "org", ORG, "pinNumber", PIN);
        fingerprints.authenticationSucceeds();
        idle();
        assertEquals("0000", code(registration));

        List<PluginResult> check = exec("checkBioCert", "title", "지문인증", "signData", "transfer 3000", "random", "r3",
                "uid", UID, "org", ORG);
        fingerprints.authenticationSucceeds();
        idle();
        assertSigned("r3", "transfer 3000", check);
    }
}
