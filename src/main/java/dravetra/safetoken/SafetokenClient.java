package dravetra.safetoken;

import android.content.Context;

import dravetra.crypto.Seed;
import dravetra.crypto.Sha2;
import dravetra.util.Convert;
import dravetra.util.SignedData;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps tokens in a store, each under a key made from the password and a device UUID that
 * KeyManager holds under the service name. A token signs as RSA with the private exponent p:
 * s = SHA-256(challenge || data)^p mod n, so the issuer checks s^e = SHA-256(...) mod n.
 */
public class SafetokenClient implements SafetokenClientInterface {

	private static final String STORE_SUFFIX = ".x8";
	private static final String KEY_FILE_NAME = "U";

	private static SafetokenClient instance = null;

	private SafetokenStore store;
	private KeyManager keyManager;
	private String msgForSign2;
	private SafetokenProof tnpForSign2;
	private SafetokenProof tnpForSign3;

	protected SafetokenClient(Context context, SafetokenStore store, String tokenTappService) {
		this.store = store;
		this.keyManager = new KeyManager(context, store.getBasePath(), KEY_FILE_NAME, tokenTappService);
	}

	/**
	 * The shared client, on its own store and under the default service name. Only the first
	 * call's context is used.
	 */
	public static synchronized SafetokenClient getInstance(Context context) {
		if (instance == null) {
			instance = new SafetokenClient(context, new FileSafetokenStore(context, STORE_SUFFIX),
				new String(SafetokenStore2.identifierBytes));
		}
		return instance;
	}

	/**
	 * Creates the device UUID and its key once; later calls keep them.
	 */
	void initialize() throws SafetokenException {
		if (!keyManager.isKeyPresent()) {
			keyManager.createKey();
		}
	}

	/**
	 * The store key for a password (or another key name).
	 */
	byte[] loadSecret(String keyName) throws SafetokenException {
		try {
			return new Seed().sBox(keyManager.readUuid().toString(), keyName);
		} catch (NoSuchAlgorithmException e) {
			throw new SafetokenException(e);
		}
	}

	public List<String> getOrganizationList() {
		return store.listOrganizations();
	}

	public List<String> getUidList(String organization) {
		return store.listSubdirectories(organization);
	}

	@Override
	public void storeToken(String token, String password) throws SafetokenException {
		initialize();
		store.importToken(token, loadSecret(password));
	}

	/**
	 * Base64 JSON of the token with p and r encrypted under the password itself, as importToken
	 * reads it.
	 */
	public String exportToken(String uid, String organization, String password) throws SafetokenException {
		return store.exportToken(uid, organization, loadSecret(password), password.getBytes(), "base64");
	}

	/**
	 * Returns the identifier of the imported token.
	 */
	public String importToken(String exported, String password) throws SafetokenException {
		initialize();
		return store.importTokenJson(exported, password.getBytes(), loadSecret(password), "base64");
	}

	public SafetokenRef getToken(String uid, String organization) {
		return store.loadToken(uid, organization);
	}

	public boolean isExistToken(String uid, String organization) {
		return store.hasToken(uid, organization);
	}

	@Override
	public boolean isExistToken(SafetokenRef tokenRef) {
		return tokenRef != null && isExistToken(tokenRef.uid(), tokenRef.organization());
	}

	public boolean removeToken(String uid, String organization) {
		return store.removeToken(uid, organization);
	}

	@Override
	public boolean removeToken(SafetokenRef tokenRef) {
		return tokenRef != null && removeToken(tokenRef.uid(), tokenRef.organization());
	}

	private static SafetokenRef checked(SafetokenRef tokenRef) throws SafetokenException {
		if (tokenRef == null) {
			throw new SafetokenException("Token not found");
		}
		return tokenRef;
	}

	@Override
	public boolean storeBiometricCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
		return store.storeSecretB(checked(tokenRef).uid(), tokenRef.organization(), credential);
	}

	@Override
	public byte[] loadBiometricCredential(SafetokenRef tokenRef) throws SafetokenException {
		return store.loadSecretB(checked(tokenRef).uid(), tokenRef.organization());
	}

	@Override
	public boolean removeBiometricCredential(SafetokenRef tokenRef) {
		return tokenRef != null && store.deleteSecretB(tokenRef.uid(), tokenRef.organization());
	}

	@Override
	public boolean storePatternCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
		return store.storeSecretP(checked(tokenRef).uid(), tokenRef.organization(), credential);
	}

	@Override
	public byte[] loadPatternCredential(SafetokenRef tokenRef) throws SafetokenException {
		return store.loadSecretP(checked(tokenRef).uid(), tokenRef.organization());
	}

	@Override
	public boolean removePatternCredential(SafetokenRef tokenRef) {
		return tokenRef != null && store.deleteSecretP(tokenRef.uid(), tokenRef.organization());
	}

	@Override
	public SafetokenProof sign(SafetokenRef tokenRef, String challenge, String password, byte[] data) throws SafetokenException {
		return sign(checked(tokenRef).uid(), tokenRef.organization(), challenge, password, data);
	}

	public SafetokenProof sign(String uid, String organization, String challenge, String password, byte[] data) throws SafetokenException {
		SafetokenRef tokenRef = checked(store.loadToken(uid, organization));
		return sign(tokenRef, loadSecret(password), message(challenge, data));
	}

	private static byte[] message(String challenge, byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (challenge != null) {
			byte[] c = challenge.getBytes(StandardCharsets.UTF_8);
			bos.write(c, 0, c.length);
		}
		if (data != null) {
			bos.write(data, 0, data.length);
		}
		return bos.toByteArray();
	}

	private SafetokenProof sign(SafetokenRef tokenRef, byte[] seedKey, byte[] message) throws SafetokenException {
		BigInteger n = store.loadN(tokenRef.uid(), tokenRef.organization());
		if (n == null) {
			throw new SafetokenException("Token not found");
		}
		BigInteger p = store.decryptP(tokenRef.uid(), tokenRef.organization(), seedKey);
		try {
			BigInteger h = new BigInteger(1, new Sha2().digest(message)).mod(n);
			return new SafetokenProof(message, Convert.bigInteger2Bytes(h.modPow(p, n)), tokenRef, seedKey);
		} catch (NoSuchAlgorithmException e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * Signs again with the token and key of an earlier proof: sign2 over msgForSign2 and the
	 * data, sign3 over the data alone.
	 */
	public SafetokenProof sign2(SafetokenProof tnp, byte[] data) throws SafetokenException {
		if (tnp == null) {
			throw new SafetokenException("No proof to sign with");
		}
		return sign(tnp.tokenRef, tnp.seedKey, message(msgForSign2, data));
	}

	public SafetokenProof sign2(byte[] data) throws SafetokenException {
		return sign2(tnpForSign2, data);
	}

	public SafetokenProof sign3(SafetokenProof tnp, byte[] data) throws SafetokenException {
		if (tnp == null) {
			throw new SafetokenException("No proof to sign with");
		}
		return sign(tnp.tokenRef, tnp.seedKey, message(null, data));
	}

	public SafetokenProof sign3(byte[] data) throws SafetokenException {
		return sign3(tnpForSign3, data);
	}

	/**
	 * The payload signed with the token of tnpForSign2, which must be the token of uid and
	 * organization.
	 */
	public SignedData getSignedData(String uid, String organization, String payload) throws SafetokenException {
		if (tnpForSign2 == null || !tnpForSign2.tokenRef.identifier().equals(checked(store.loadToken(uid, organization)).identifier())) {
			throw new SafetokenException("No proof of this token to sign with");
		}
		SafetokenProof proof = sign3(tnpForSign2, payload.getBytes(StandardCharsets.UTF_8));
		return new SignedData(proof.getData(), proof.getSignature());
	}

	public String getMsgForSign2() {
		return msgForSign2;
	}

	public void setMsgForSign2(String msg) {
		this.msgForSign2 = msg;
	}

	public SafetokenProof getTnpForSign2() {
		return tnpForSign2;
	}

	public void setTnpForSign2(SafetokenProof tnp) {
		this.tnpForSign2 = tnp;
	}

	public SafetokenProof getTnpForSign3() {
		return tnpForSign3;
	}

	public void setTnpForSign3(SafetokenProof tnp) {
		this.tnpForSign3 = tnp;
	}
}
