package dravetra.safetoken.pattern;

import dravetra.safetoken.SafetokenProof;

/**
 * Results of a SafetokenPatternAuth flow. Every method has an empty body, so a caller
 * implements only the events it handles.
 */
public interface SafetokenPatternAuthCallback {

    default void onStoreCredential() {
    }

    /**
     * The pattern was right; credential is what was stored under it.
     */
    default void onValidatePattern(String credential) {
    }

    default void onGenerateSign(SafetokenProof proof) {
    }

    default void onRemoveCredential() {
    }

    /**
     * For SafetokenPatternAuth.ERROR_WRONG_PATTERN, count is the number of wrong patterns since
     * the last right one; otherwise it is -1.
     */
    default void onError(int errorCode, String errorMsg, int count) {
    }
}
