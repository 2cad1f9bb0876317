package dravetra.safetoken.biometric;

import dravetra.safetoken.SafetokenProof;

/**
 * Results of a SafetokenBiometricAuth flow. Every method has an empty body, so a caller
 * implements only the events it handles.
 */
public interface SafetokenBiometricAuthCallback {

    default void onStoreCredential() {
    }

    default void onGenerateSign(SafetokenProof proof) {
    }

    default void onRemoveCredential() {
    }

    default void onError(int errorCode, String errString) {
    }

    default void onHelp(int helpMsgId, String helpString) {
    }

    default void onCancel() {
    }

    /**
     * count is the stored failure count after this failure, or -1 when none is kept.
     */
    default void onFail(int count) {
    }

    default void invalidateBiometric() {
    }
}
