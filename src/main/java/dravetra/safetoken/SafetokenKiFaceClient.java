/*
 * Wraps a SafetokenSimpleClient for token storage, import, export and signing, and adds a
 * KeyManager whose key and UUID live in a file under the app's files directory, at the same name
 * as the token store. getInstance builds one shared instance and keeps it only when init succeeds,
 * and every other public method delegates to the simple client except getInstanceUUID.
 */
package dravetra.safetoken;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SafetokenKiFaceClient {

	private static final String storeFileName = ".x8kif";
	/**
	 * The client name is built from this byte array using the platform default charset.
	 */
	private static final byte[] simpleClientNameBytes = { 107, 105, 102, 97,
			99, 101, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 118,
			101, 110, 100, 111, 114, 46, 101, 120, 97, 109, 112, 108, 101 };

	private static final String storeKeyPrefix = "KIFU";
	private static final byte[] uuidNameBytes = { 117, 117, 105, 100, 46, 107,
			105, 102, 97, 99, 101, 46, 115, 97, 102, 101, 116, 111, 107, 101,
			110, 46, 118, 101, 110, 100, 111, 114, 46, 101, 120, 97, 109, 112,
			108, 101 };

	private static SafetokenKiFaceClient instance = null;

	private SafetokenSimpleClient simpleClient;
	private KeyManager store;

	/**
	 * Returns null when init cannot create the missing key; because the field is reset to null,
	 * the next call tries again.
	 */
	public static synchronized SafetokenKiFaceClient getInstance(Context context) {

		if (instance == null) {
			instance = new SafetokenKiFaceClient(context);

			if (!instance.init()) {
				instance = null;
			}

		}
		return instance;
	}

	protected SafetokenKiFaceClient(Context context) {

		FileSafetokenStore mStore = new FileSafetokenStore(context, storeFileName);
		simpleClient = new SafetokenSimpleClient(context, mStore,
				new String(simpleClientNameBytes));

		String keyPath = context.getFilesDir().toString() + File.separator
				+ storeFileName;
		store = new KeyManager(context, keyPath, storeKeyPrefix, new String(
				uuidNameBytes));

	}

	public String exportToken(String password) throws SafetokenException {

		return simpleClient.exportToken(password);

	}

	public String getInstanceUUID() {

		// The UUID comes back as uppercase hex without dashes, for example "0a1b-2c" gives
		// "0A1B2C"; with no UUID, or on SafetokenException, the result is the empty string.
		String uuidString = "";
		try {
			UUID uuid = store.readUuid();
			if (uuid != null) {
				uuidString = uuid.toString().replace("-", "").toUpperCase();
			}

		} catch (SafetokenException e) {
			e.printStackTrace();
		}

		return uuidString;
	}

	public SafetokenRef getToken() {
		return simpleClient.getToken();
	}

	public String importToken(String token, String password)
			throws SafetokenException {

		return simpleClient.importToken(token, password);

	}

	/**
	 * Returns true when a key already exists or is created now, and false only when createKey
	 * throws.
	 */
	protected boolean init() {

		if (!store.isKeyPresent()) {
			try {
				store.createKey();
			} catch (SafetokenException e) {
				return false;
			}
		}

		return true;
	}

	public boolean isExistToken() {
		return simpleClient.isExistToken();
	}

	public boolean removeToken() {

		return simpleClient.removeToken();

	}

	public SafetokenProof sign(String message, String password)
			throws SafetokenException {

		return simpleClient.sign(message, password);

	}

	public SafetokenProof sign(String message, String password, byte[] salt)
			throws SafetokenException {
		return simpleClient.sign(message, password, salt);
	}

	public void storeToken(String token, String password)
			throws SafetokenException {
		simpleClient.storeToken(token, password);
	}

}
