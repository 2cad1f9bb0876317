package dravetra.safetoken.biometric;

import javax.crypto.Cipher;

/**
 * Results of one biometric prompt, from BiometricPromptCompat or the platform prompt that
 * BiometricPromptBuilder shows.
 */
public interface AuthenticationCompatCallback {

    void biometricAuthenticationNotSupported();

    void hasNoBiometricEnrolled();

    /**
     * The prompt's key was invalidated, for example by a newly enrolled fingerprint.
     */
    void invalidateBiometric();

    void onAuthenticationError(int errorCode, String errString);

    void onAuthenticationHelp(int helpMsgId, String helpString);

    void onAuthenticationCanceled();

    void onAuthenticationSucceeded(Cipher cipher);

    void onAuthenticationFailed();
}
