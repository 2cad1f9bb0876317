package dravetra.safetoken.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Shows one biometric prompt around an RSA cipher on the key KEY_NAME in the Android KeyStore:
 * BiometricPromptCompat (fingerprint) when forced or below API 28, else the platform prompt.
 * The key needs user authentication for decryption and is invalidated by a new enrolment.
 */
public class BiometricPromptBuilder {

    static final String KEY_NAME = "dravetra.safetoken.biometric.compat";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** The key is missing or cannot be used. */
    private static final int ERROR_KEY = 10008;

    private final Context mContext;
    private String mTitle;
    private String mSubtitle;
    private String mDescription;
    private String mNegativeButton;
    private int mCipherMode = Cipher.ENCRYPT_MODE;
    private boolean mForceFingerprint;
    private BiometricPromptCompat mCompatDialog;
    private CancellationSignal mCancellationSignal;

    public BiometricPromptBuilder(Context context) {
        this.mContext = context;
    }

    public BiometricPromptBuilder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public BiometricPromptBuilder setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
        return this;
    }

    public BiometricPromptBuilder setDescription(String description) {
        this.mDescription = description;
        return this;
    }

    public BiometricPromptBuilder setNegativeButton(String negativeButton) {
        this.mNegativeButton = negativeButton;
        return this;
    }

    /**
     * Cipher.ENCRYPT_MODE uses the public key, Cipher.DECRYPT_MODE the private key.
     */
    public BiometricPromptBuilder setCipherMode(int cipherMode) {
        this.mCipherMode = cipherMode;
        return this;
    }

    public BiometricPromptBuilder setForceFingerprint(boolean forceFingerprint) {
        this.mForceFingerprint = forceFingerprint;
        return this;
    }

    private static KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        ks.load(null);
        return ks;
    }

    /**
     * Makes the key pair when it is missing, or anew when it was permanently invalidated.
     */
    public void generateKeyIfKeyPermanentlyInvalidate() throws GeneralSecurityException, IOException {
        KeyStore ks = keyStore();
        if (ks.containsAlias(KEY_NAME)) {
            try {
                Cipher.getInstance(TRANSFORMATION).init(Cipher.DECRYPT_MODE, (PrivateKey) ks.getKey(KEY_NAME, null));
                return;
            } catch (KeyPermanentlyInvalidatedException e) {
                ks.deleteEntry(KEY_NAME);
            }
        }
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spec.setInvalidatedByBiometricEnrollment(true);
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
        kpg.initialize(spec.build());
        kpg.generateKeyPair();
    }

    private Cipher createCipher() throws GeneralSecurityException, IOException {
        KeyStore ks = keyStore();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (mCipherMode == Cipher.ENCRYPT_MODE) {
            cipher.init(Cipher.ENCRYPT_MODE, ks.getCertificate(KEY_NAME).getPublicKey());
        } else {
            cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) ks.getKey(KEY_NAME, null));
        }
        return cipher;
    }

    public void show(FragmentActivity activity, AuthenticationCompatCallback callback) {
        Cipher cipher;
        try {
            cipher = createCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            callback.invalidateBiometric();
            return;
        } catch (Exception e) {
            callback.onAuthenticationError(ERROR_KEY, String.valueOf(e.getMessage()));
            return;
        }

        if (mForceFingerprint || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mCompatDialog = BiometricPromptCompat.createDialog(mTitle, mSubtitle, mDescription, mNegativeButton);
            mCompatDialog.setCipher(cipher);
            mCompatDialog.setAuthenticationCallback(callback);
            mCompatDialog.show(activity.getSupportFragmentManager(), BiometricPromptCompat.class.getName());
        } else {
            showBiometricPrompt(activity, cipher, callback);
        }
    }

    private void showBiometricPrompt(FragmentActivity activity, Cipher cipher, AuthenticationCompatCallback callback) {
        Executor executor = mContext.getMainExecutor();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                .setTitle(mTitle)
                .setNegativeButton(mNegativeButton, executor, (dialog, which) -> callback.onAuthenticationCanceled());
        if (mSubtitle != null && mSubtitle.length() > 0) {
            builder.setSubtitle(mSubtitle);
        }
        if (mDescription != null && mDescription.length() > 0) {
            builder.setDescription(mDescription);
        }
        mCancellationSignal = new CancellationSignal();
        builder.build().authenticate(new BiometricPrompt.CryptoObject(cipher), mCancellationSignal, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                            callback.onAuthenticationCanceled();
                        } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT) {
                            callback.biometricAuthenticationNotSupported();
                        } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
                            callback.hasNoBiometricEnrolled();
                        } else {
                            callback.onAuthenticationError(BiometricPromptCompat.getSafeTokenBiometricAuthError(errorCode), errString.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString.toString());
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSucceeded(result.getCryptoObject().getCipher());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                });
    }

    public void dismiss() {
        if (mCompatDialog != null && mCompatDialog.isAdded()) {
            mCompatDialog.dismissAllowingStateLoss();
        }
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }
}
