/*
 * Exposes SafetokenClientInterface for one file-backed token store by passing every call on to a
 * single SafetokenSimpleClient. getInstance lazily creates one shared instance with no further
 * set-up. The protected constructor lets a subclass supply its own store and client name instead.
 * Overloads without a SafetokenRef are passed on without a ref, while the interface methods pass
 * the given ref through.
 */
package dravetra.safetoken;

import android.content.Context;

public class SafetokenMOtpClient implements SafetokenClientInterface {

	private static final String storeFileName = ".x8mo";
	/**
	 * The client name is built from this byte array using the platform default charset.
	 */
	private static final byte[] simpleClientNameBytes = { 109, 111, 116, 112,
			46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 118, 101, 110,
			100, 111, 114, 46, 101, 120, 97, 109, 112, 108, 101 };

	private static SafetokenMOtpClient instance = null;

	private SafetokenSimpleClient simpleClient;

	/**
	 * Unlike the other client, creation runs no init step, so this never returns null.
	 */
	public static synchronized SafetokenMOtpClient getInstance(Context context) {

		if (instance == null) {
			instance = new SafetokenMOtpClient(context);
		}

		return instance;
	}

	protected SafetokenMOtpClient(Context context) {

		FileSafetokenStore store = new FileSafetokenStore(context, storeFileName);
		simpleClient = new SafetokenSimpleClient(context, store,
				new String(simpleClientNameBytes));

	}

	/**
	 * Lets a subclass choose the store and client name, bypassing the fixed store file and name
	 * used by the public path.
	 */
	protected SafetokenMOtpClient(Context context, SafetokenStore backup,
			String clientName) {

		simpleClient = new SafetokenSimpleClient(context, backup, clientName);

	}

	public String exporetToken(String password) throws SafetokenException {

		return simpleClient.exportToken(password);

	}

	public SafetokenRef getToken() {

		return simpleClient.getToken();

	}

	public String importToken(String token, String password)
			throws SafetokenException {
		return simpleClient.importToken(token, password);
	}

	public boolean isExistToken() {

		return simpleClient.isExistToken();

	}

	@Override
	public boolean isExistToken(SafetokenRef ref) {
		return simpleClient.isExistToken(ref);
	}

	@Override
	public byte[] loadBiometricCredential(SafetokenRef ref)
			throws SafetokenException {
		return simpleClient.loadBiometricCredential(ref);
	}

	@Override
	public byte[] loadPatternCredential(SafetokenRef ref)
			throws SafetokenException {
		return simpleClient.loadPatternCredential(ref);
	}

	@Override
	public boolean removeBiometricCredential(SafetokenRef ref) {
		return simpleClient.removeBiometricCredential(ref);
	}

	@Override
	public boolean removePatternCredential(SafetokenRef ref) {
		return simpleClient.removePatternCredential(ref);
	}

	public boolean removeToken() {

		return simpleClient.removeToken();

	}

	@Override
	public boolean removeToken(SafetokenRef ref) {
		return simpleClient.removeToken(ref);
	}

	@Override
	public SafetokenProof sign(SafetokenRef ref, String message, String password, byte[] salt)
			throws SafetokenException {
		return simpleClient.sign(ref, message, password, salt);
	}

	/**
	 * The message bytes in the platform default charset serve as the salt, so "ab" is signed with
	 * salt {97, 98}; a null message gives a null salt.
	 */
	public SafetokenProof sign(String message, String password)
			throws SafetokenException {
		return simpleClient.sign(message, password, message == null ? null
				: message.getBytes());
	}

	/**
	 * The caller supplies the salt, and the message and password go to the simple client
	 * unchanged.
	 */
	public SafetokenProof sign(String message, String password, byte[] salt)
			throws SafetokenException {

		return simpleClient.sign(message, password, salt);

	}

	@Override
	public boolean storeBiometricCredential(SafetokenRef ref, byte[] credential)
			throws SafetokenException {
		return simpleClient.storeBiometricCredential(ref, credential);
	}

	@Override
	public boolean storePatternCredential(SafetokenRef ref, byte[] credential)
			throws SafetokenException {
		return simpleClient.storePatternCredential(ref, credential);
	}

	/**
	 * Exceptions from the simple client propagate unchanged, as they do in every delegating method
	 * here.
	 */
	@Override
	public void storeToken(String token, String password)
			throws SafetokenException {
		simpleClient.storeToken(token, password);

	}

}
