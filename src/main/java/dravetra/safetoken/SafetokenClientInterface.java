package dravetra.safetoken;

/**
 * What the biometric and pattern flows and the plugin need from a token client: the token
 * (stored under a password, signed with it, removed) and the credentials kept beside it.
 */
public interface SafetokenClientInterface {

	void storeToken(String token, String password) throws SafetokenException;

	boolean isExistToken(SafetokenRef tokenRef);

	boolean removeToken(SafetokenRef tokenRef);

	SafetokenProof sign(SafetokenRef tokenRef, String challenge, String password, byte[] data) throws SafetokenException;

	boolean storeBiometricCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException;

	byte[] loadBiometricCredential(SafetokenRef tokenRef) throws SafetokenException;

	boolean removeBiometricCredential(SafetokenRef tokenRef);

	boolean storePatternCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException;

	byte[] loadPatternCredential(SafetokenRef tokenRef) throws SafetokenException;

	boolean removePatternCredential(SafetokenRef tokenRef);
}
