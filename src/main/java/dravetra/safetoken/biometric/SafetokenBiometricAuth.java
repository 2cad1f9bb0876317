/*
 * Protects a token's PIN with a biometric prompt and uses it to store, sign with or remove a
 * credential. Chained setters collect the prompt texts. Each operation builds a new
 * BiometricPromptBuilder with those texts and a cipher mode, shows it, and turns
 * AuthenticationCompatCallback events into SafetokenBiometricAuthCallback calls with numeric error
 * codes. The stored blob is a serialized map holding the RSA-encrypted PIN under "credential" and
 * a failure counter under "fcount", saved and loaded through the client. Failed scans raise the
 * counter and a successful signature resets it.
 */
package dravetra.safetoken.biometric;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dravetra.safetoken.SafetokenClientInterface;
import dravetra.safetoken.SafetokenException;
import dravetra.safetoken.SafetokenProof;
import dravetra.safetoken.SafetokenRef;
import dravetra.util.Convert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SafetokenBiometricAuth {
    @SuppressWarnings("unused")
    private static final String TAG = "SafetokenBiometricAuth";

    private Context mContext;
    /**
     * Prompt of the latest operation. It stays null until an operation runs, so dismiss needs one
     * to have started first.
     */
    private BiometricPromptBuilder mPromptBuilder = null;
    private String mTitle;
    private String mSubTitle;
    private String mDescription;
    private String mNegativeButton;
    /**
     * Passed unchanged into each builder; false unless setForceFingerprint changes it.
     */
    private boolean mForceFingerprint;

    public SafetokenBiometricAuth(Context context) {
        this.mContext = context;
        this.mForceFingerprint = false;
    }

    public SafetokenBiometricAuth setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public SafetokenBiometricAuth setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
        return this;
    }

    public SafetokenBiometricAuth setDescription(String description) {
        this.mDescription = description;
        return this;
    }

    public SafetokenBiometricAuth setNegativeButton(String negativeButton) {
        this.mNegativeButton = negativeButton;
        return this;
    }

    public SafetokenBiometricAuth setForceFingerprint(boolean forceFingerprint) {
        this.mForceFingerprint = forceFingerprint;
        return this;
    }

    /**
     * Encrypt-mode prompt. Before showing it, the builder's key regeneration runs, and a failure
     * there reports 10008 without showing the prompt. After a successful scan the PIN is encrypted
     * with the keystore certificate's public key, so the cipher handed to
     * onAuthenticationSucceeded is not used here.
     */
    public void storeCredential(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef, String pin, FragmentActivity context, SafetokenBiometricAuthCallback callback) {
        if (safetokenClient == null || pin == null || context == null || callback == null) {
            throw new IllegalArgumentException("Invalid Argument");
        }

        mPromptBuilder = new BiometricPromptBuilder(mContext)
                .setTitle(mTitle)
                .setSubtitle(mSubTitle)
                .setDescription(mDescription)
                .setNegativeButton(mNegativeButton)
                .setCipherMode(Cipher.ENCRYPT_MODE)
                .setForceFingerprint(mForceFingerprint);
        try {
            // A failure here is reported as 10008, and the prompt is not shown.
            mPromptBuilder.generateKeyIfKeyPermanentlyInvalidate();
        } catch (Exception e) {
            callback.onError(10008, e.getLocalizedMessage());
            return;
        }
        // Missing hardware reports 20002 and no enrolment reports 20007; other errors pass through
        // with the codes the dialog produced.
        mPromptBuilder.show(context, new AuthenticationCompatCallback() {

            @Override
            public void biometricAuthenticationNotSupported() {
                callback.onError(20002, "Not support biometric");
            }

            @Override
            public void hasNoBiometricEnrolled() {
                callback.onError(20007, "Biometric not enrolled");
            }

            @Override
            public void onAuthenticationError(int errorCode, String errString) {
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, String helpString) {
                callback.onHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationCanceled() {
                callback.onCancel();
            }

            @Override
            public void onAuthenticationSucceeded(Cipher cipher) {
                // 10001 means the blob could not be built and 10000 means the client rejected the
                // store. On success the new blob carries an fcount of 0.
                byte[] encryptCredential = encryptCredential(pin.getBytes());
                if (encryptCredential != null) {
                    try {
                        safetokenClient.storeBiometricCredential(tokenRef, encryptCredential);
                        callback.onStoreCredential();
                    } catch (SafetokenException e) {
                        callback.onError(10000, e.getLocalizedMessage());
                    }
                } else {
                    callback.onError(10001, "생체인증 정보 저장 오류");
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // No counter is read here, so failures are always reported as -1.
                callback.onFail(-1);
            }

            @Override
            public void invalidateBiometric() {
            }
        });
    }

    /**
     * Decrypt-mode prompt with no key regeneration step. After a successful scan the stored blob
     * is loaded, the PIN is decrypted with the scan's cipher, the message is signed, the counter
     * is reset, and the proof is returned.
     */
    public void generateSign(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef, String caasId, byte[] message, FragmentActivity context, SafetokenBiometricAuthCallback callback) {
        if (safetokenClient == null || tokenRef == null || caasId == null || message == null || context == null || callback == null) {
            throw new IllegalArgumentException("Invalid Argument");
        }

        mPromptBuilder = new BiometricPromptBuilder(mContext)
                .setTitle(mTitle)
                .setSubtitle(mSubTitle)
                .setDescription(mDescription)
                .setNegativeButton(mNegativeButton)
                .setCipherMode(Cipher.DECRYPT_MODE)
                .setForceFingerprint(mForceFingerprint);
        mPromptBuilder.show(context, new AuthenticationCompatCallback() {

            @Override
            public void biometricAuthenticationNotSupported() {
                callback.onError(20002, "Not support biometric");
            }

            @Override
            public void hasNoBiometricEnrolled() {
                callback.onError(20007, "Biometric not enrolled");
            }

            @Override
            public void invalidateBiometric() {
                callback.invalidateBiometric();
            }

            @Override
            public void onAuthenticationError(int errorCode, String errString) {
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, String helpString) {
                callback.onHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationCanceled() {
                callback.onCancel();
            }

            @Override
            public void onAuthenticationSucceeded(Cipher cipher) {
                try {
                    byte[] credential = safetokenClient.loadBiometricCredential(tokenRef);
                    byte[] decryptCredential = decryptCredential(cipher, credential);
                    if (decryptCredential != null) {
                        // Uses the platform default charset, the same charset pin.getBytes() used
                        // when the credential was stored.
                        String pin = new String(decryptCredential);
                        try {
                            SafetokenProof proof = safetokenClient.sign(tokenRef, caasId, pin, message);
                            // The reset is inside the same try as sign, so a failed reset reports
                            // 10004 and no proof reaches the caller.
                            resetFailCount(safetokenClient, tokenRef, credential);
                            callback.onGenerateSign(proof);
                        } catch (SafetokenException e) {
                            callback.onError(10004, e.getLocalizedMessage());
                        }
                    } else {
                        // Reached when no credential is stored or it cannot be decrypted; load and
                        // sign exceptions report 10004 instead.
                        callback.onError(10005, "Fail to load credential");
                    }
                } catch (SafetokenException e) {
                    callback.onError(10004, e.getLocalizedMessage());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Reports the counter after incrementing it, for example a stored 2 becomes 3 and
                // onFail(3). It reports -1 if loading or rewriting the blob fails.
                int failCount = -1;
                try {
                    failCount = increaseFailCount(safetokenClient, tokenRef, safetokenClient.loadBiometricCredential(tokenRef));
                } catch (SafetokenException ignored) {
                }

                callback.onFail(failCount);
            }
        });
    }

    /**
     * A successful scan is required before removal, but its cipher is not used. A false result
     * from the client reports 10006.
     */
    public void removeCredential(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef, FragmentActivity context, SafetokenBiometricAuthCallback callback) {
        if (safetokenClient == null || tokenRef == null || context == null || callback == null) {
            throw new IllegalArgumentException("Invalid Argument");
        }

        mPromptBuilder = new BiometricPromptBuilder(mContext)
                .setTitle(mTitle)
                .setSubtitle(mSubTitle)
                .setDescription(mDescription)
                .setNegativeButton(mNegativeButton)
                .setCipherMode(Cipher.DECRYPT_MODE)
                .setForceFingerprint(mForceFingerprint);
        mPromptBuilder.show(context, new AuthenticationCompatCallback() {

            @Override
            public void biometricAuthenticationNotSupported() {
                callback.onError(20002, "Not support biometric");
            }

            @Override
            public void hasNoBiometricEnrolled() {
                callback.onError(20007, "Biometric not enrolled");
            }

            @Override
            public void invalidateBiometric() {
                callback.invalidateBiometric();
            }

            @Override
            public void onAuthenticationError(int errorCode, String errString) {
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, String helpString) {
                callback.onHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationCanceled() {
                callback.onCancel();
            }

            // Only the client's boolean result decides between onRemoveCredential and error 10006.
            @Override
            public void onAuthenticationSucceeded(Cipher cipher) {
                if (safetokenClient.removeBiometricCredential(tokenRef)) {
                    callback.onRemoveCredential();
                } else {
                    callback.onError(10006, "Fail to remove credential");
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Same counting as in generateSign: the stored value plus one, or -1 when the blob
                // cannot be read or rewritten.
                int failCount = -1;
                try {
                    failCount = increaseFailCount(safetokenClient, tokenRef, safetokenClient.loadBiometricCredential(tokenRef));
                } catch (SafetokenException ignored) {
                }

                callback.onFail(failCount);
            }
        });
    }

    /**
     * Reads the counter without a prompt. It returns -1 for null arguments, no stored blob, a blob
     * that cannot be deserialized, or a map without "fcount".
     */
    public int getFailCount(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef) {
        if (safetokenClient == null || tokenRef == null) {
            return -1;
        }

        try {
            byte[] credential = safetokenClient.loadBiometricCredential(tokenRef);
            if (credential == null) {
                return -1;
            }

            int count = -1;
            ByteArrayInputStream bis = new ByteArrayInputStream(credential);
            ObjectInput in = new ObjectInputStream(bis);
            @SuppressWarnings("unchecked") Map<String, byte[]> obj = (Map<String, byte[]>) in.readObject();

            if (obj != null) {
                byte[] bytes = obj.get("fcount");
                if (bytes != null) {
                    count = Convert.bytes2Int(bytes, 0);
                }
            }

            return count;
        } catch (IOException | ClassNotFoundException | SafetokenException ignored) {
            return -1;
        }
    }

    /**
     * Delegates to the latest builder, so it throws if no operation has run yet.
     */
    public void dismiss() {
        this.mPromptBuilder.dismiss();
    }

    /**
     * Encrypts with RSA/ECB/PKCS1Padding under the public key of the
     * "dravetra.safetoken.biometric.compat" keystore entry, then wraps the result with a zero
     * counter. Any listed exception yields null, which storeCredential reports as 10001.
     */
    private byte[] encryptCredential(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Certificate certificate = ks.getCertificate("dravetra.safetoken.biometric.compat");
            PublicKey publicKey = certificate.getPublicKey();

            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedCredential = inputCipher.doFinal(data);

            Map<String, byte[]> obj = new HashMap<>();
            obj.put("fcount", Convert.int2Bytes(0));
            obj.put("credential", encryptedCredential);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput oo = new ObjectOutputStream(bos);
            oo.writeObject(obj);
            return bos.toByteArray();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cipher must already be initialised for decryption by the prompt. A null credential or a
     * failed deserialize or decrypt yields null.
     */
    private byte[] decryptCredential(Cipher cipher, byte[] credential) {
        if (credential == null) {
            return null;
        }
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(credential);
            ObjectInput in = new ObjectInputStream(bis);
            @SuppressWarnings("unchecked") Map<String, byte[]> obj = (Map<String, byte[]>) in.readObject();

            return cipher.doFinal(obj.get("credential"));
        } catch (IllegalBlockSizeException | BadPaddingException | IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads, modifies and rewrites the whole blob. Because of the pre-increment, the return value
     * equals the newly stored count: 0 becomes 1 and 1 is returned. Any failure, including a null
     * credential or a missing "fcount", is rethrown as SafetokenException.
     */
    private int increaseFailCount(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(credential);
            ObjectInput in = new ObjectInputStream(bis);
            @SuppressWarnings("unchecked") Map<String, byte[]> obj = (Map<String, byte[]>) in.readObject();
            int count = Convert.bytes2Int(obj.get("fcount"), 0);
            obj.put("fcount", Convert.int2Bytes(++count));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput oo = new ObjectOutputStream(bos);
            oo.writeObject(obj);
            safetokenClient.storeBiometricCredential(tokenRef, bos.toByteArray());
            return count;
        } catch (Exception e) {
            throw new SafetokenException(e);
        }
    }

    /**
     * Rewrites the blob with the credential entry unchanged and "fcount" set to 0, and wraps any
     * failure in SafetokenException.
     */
    private void resetFailCount(SafetokenClientInterface safetokenClient, SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(credential);
            ObjectInput in = new ObjectInputStream(bis);
            @SuppressWarnings("unchecked") Map<String, byte[]> obj = (Map<String, byte[]>) in.readObject();
            obj.put("fcount", Convert.int2Bytes(0));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput oo = new ObjectOutputStream(bos);
            oo.writeObject(obj);
            safetokenClient.storeBiometricCredential(tokenRef, bos.toByteArray());
        } catch (Exception e) {
            throw new SafetokenException(e);
        }
    }

}
