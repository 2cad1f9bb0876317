package dravetra.safetoken.pattern;

import androidx.fragment.app.FragmentActivity;

import dravetra.safetoken.SafetokenClientInterface;
import dravetra.safetoken.SafetokenException;
import dravetra.safetoken.SafetokenProof;
import dravetra.safetoken.SafetokenRef;
import dravetra.util.Convert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Guards a token PIN with a pattern. The stored blob is a serialized Map holding "credential"
 * (IV and AES-GCM cipher text of the PIN, keyed by SHA-256 of the pattern hash) and "fcount"
 * (wrong patterns since the last right one). A wrong pattern fails the GCM tag check. The codes
 * are the plugin's: 3004 to 3009, and ERROR_WRONG_PATTERN with the count.
 */
public class SafetokenPatternAuth {

    public static final int ERROR_WRONG_PATTERN = -10003;
    public static final int ERROR_STORE = 3004;
    public static final int ERROR_ENCRYPT = 3005;
    public static final int ERROR_VALIDATE = 3006;
    public static final int ERROR_SIGN = 3007;
    public static final int ERROR_LOAD = 3008;
    public static final int ERROR_REMOVE = 3009;

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private final FragmentActivity mActivity;

    public SafetokenPatternAuth(FragmentActivity activity) {
        this.mActivity = activity;
    }

    private static byte[] key(String pattern) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(pattern.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] write(Map<String, byte[]> blob) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(blob);
        oos.close();
        return bos.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> read(byte[] credential) throws Exception {
        return (Map<String, byte[]>) new ObjectInputStream(new ByteArrayInputStream(credential)).readObject();
    }

    /**
     * Results reach the callback on the activity's UI thread.
     */
    private void post(Runnable result) {
        mActivity.runOnUiThread(result);
    }

    private void error(SafetokenPatternAuthCallback callback, int code, String message, int count) {
        post(() -> callback.onError(code, message, count));
    }

    public void storeCredential(SafetokenClientInterface client, SafetokenRef tokenRef, String credential, String pattern, SafetokenPatternAuthCallback callback) {
        byte[] blob;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(pattern), "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(credential.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            Map<String, byte[]> map = new HashMap<>();
            map.put("credential", stored);
            map.put("fcount", Convert.int2Bytes(0));
            blob = write(map);
        } catch (Exception e) {
            error(callback, ERROR_ENCRYPT, e.getMessage(), -1);
            return;
        }
        try {
            if (!client.storePatternCredential(tokenRef, blob)) {
                error(callback, ERROR_STORE, "Fail to store credential", -1);
                return;
            }
        } catch (SafetokenException e) {
            error(callback, ERROR_STORE, e.getMessage(), -1);
            return;
        }
        post(callback::onStoreCredential);
    }

    /**
     * Opens the stored PIN with the pattern. A wrong pattern raises and stores the count and
     * reports ERROR_WRONG_PATTERN; a right one resets it. Returns null after reporting an error.
     */
    private String open(SafetokenClientInterface client, SafetokenRef tokenRef, String pattern, boolean ignoreFailCount, SafetokenPatternAuthCallback callback) {
        Map<String, byte[]> map;
        try {
            map = read(client.loadPatternCredential(tokenRef));
        } catch (Exception e) {
            error(callback, ERROR_LOAD, e.getMessage(), -1);
            return null;
        }
        byte[] stored = map.get("credential");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(pattern), "AES"), new GCMParameterSpec(128, stored, 0, IV_LENGTH));
            String credential = new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), StandardCharsets.UTF_8);
            if (Convert.bytes2Int(map.get("fcount"), 0) != 0) {
                map.put("fcount", Convert.int2Bytes(0));
                client.storePatternCredential(tokenRef, write(map));
            }
            return credential;
        } catch (AEADBadTagException e) {
            int count = Convert.bytes2Int(map.get("fcount"), 0);
            if (!ignoreFailCount) {
                map.put("fcount", Convert.int2Bytes(++count));
                try {
                    client.storePatternCredential(tokenRef, write(map));
                } catch (Exception ignored) {
                }
            }
            error(callback, ERROR_WRONG_PATTERN, "Wrong pattern", count);
        } catch (Exception e) {
            error(callback, ERROR_VALIDATE, e.getMessage(), -1);
        }
        return null;
    }

    public void validatePattern(SafetokenClientInterface client, SafetokenRef tokenRef, String pattern, SafetokenPatternAuthCallback callback) {
        String credential = open(client, tokenRef, pattern, false, callback);
        if (credential != null) {
            post(() -> callback.onValidatePattern(credential));
        }
    }

    /**
     * Signs challenge and message with the PIN stored under the pattern. With ignoreFailCount a
     * wrong pattern leaves the stored count as it is.
     */
    public void generateSign(SafetokenClientInterface client, SafetokenRef tokenRef, String challenge, byte[] message, String pattern, boolean ignoreFailCount, SafetokenPatternAuthCallback callback) {
        String credential = open(client, tokenRef, pattern, ignoreFailCount, callback);
        if (credential == null) {
            return;
        }
        try {
            SafetokenProof proof = client.sign(tokenRef, challenge, credential, message);
            post(() -> callback.onGenerateSign(proof));
        } catch (SafetokenException e) {
            error(callback, ERROR_SIGN, e.getMessage(), -1);
        }
    }

    public void removeCredential(SafetokenClientInterface client, SafetokenRef tokenRef, String pattern, SafetokenPatternAuthCallback callback) {
        if (open(client, tokenRef, pattern, false, callback) == null) {
            return;
        }
        if (client.removePatternCredential(tokenRef)) {
            post(callback::onRemoveCredential);
        } else {
            error(callback, ERROR_REMOVE, "Fail to remove credential", -1);
        }
    }
}
