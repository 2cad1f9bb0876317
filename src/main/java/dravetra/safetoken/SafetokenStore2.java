/*
 * Keeps the parts of a token as four numbered files under baseDir and joins them into a JSON text
 * for generateToken. Files "2" and "4" hold values decrypted with Seed under a key that buildKey
 * makes from the pin plus a device value. That device value is the KeyManager UUID on API 23 and
 * later, or ANDROID_ID below that. Each decrypted value is re-encrypted with the raw pin bytes and
 * hexified. File "3" holds a 2-byte version followed by the number bytes, and file "1" holds the
 * identifier text. KeyManager keeps its "U" key file in the same directory, so reset deletes that
 * file too.
 */
package dravetra.safetoken;

import android.content.Context;
import android.os.Build;

import dravetra.crypto.Base64;
import dravetra.crypto.Seed;
import dravetra.util.Convert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

class SafetokenStore2 {

	private static final String FILE_1 = "1"; // identifier
	private static final String FILE_2 = "2"; // p
	private static final String FILE_3 = "3"; // version and n
	private static final String FILE_4 = "4"; // r
	private static final String KEY_FILE_NAME = "U";

	/**
	 * Turned into a String with the default charset and passed to KeyManager as its
	 * AndroidKeyStore alias.
	 */
	protected static final byte[] identifierBytes = {
            's', 'a', 'f', 'e', 't', 'o', 'k', 'e', 'n', '.',
            'e', 'i', 'g', 'h', 't', 'b', 'y', 't', 'e', '.',
			'c', 'o', '.', 'k', 'r'
	};

	protected KeyManager keyManager;
	protected Context context;
	protected String baseDir = null;

	protected
	SafetokenStore2(Context context, String suffix) {
		this.context = context;
		// With no context the base is ".". A suffix adds one level, for example the files dir plus
		// "/a".
		this.baseDir = (context != null) ? context.getFilesDir().toString() : ".";
		if (suffix != null)
			this.baseDir += File.separator + suffix;

		this.keyManager = new KeyManager(context, baseDir, KEY_FILE_NAME
				, (new String(identifierBytes)));
	}


	/**
	 * Decrypts file "2" with buildKey(pin), converts it to BigInteger and back to bytes, encrypts
	 * the result with the raw pin bytes, and hexifies it. Any exception gives null, which
	 * generateToken writes as "null".
	 */
	private
		String encodeP(String pin) {
		try {
			return Convert.hexify(seedEncrypt(Convert.bigInteger2Bytes(readPart2(buildKey(pin)))
					, pin.getBytes()));
		} catch (Exception e) {
			return null;
		}
	}

	private
		BigInteger readPart2(byte[] key) throws SafetokenException {
		try {
			return Convert.bytes2BigInteger(readDecryptedFile(baseDir + File.separator + FILE_2
					, key));
		} catch (Exception e) {
			throw (new SafetokenException(e));
		}
	}

	private
		byte[] readDecryptedFile(String filename, byte[] key) throws FileNotFoundException, IOException {
		byte[] buffer = readFile(filename);
		return seedDecrypt(buffer, key);
	}

	private
	byte[] seedDecrypt(byte[] buffer, byte[] key) {
		Seed seed = new Seed(key);
		// The plaintext buffer has the same length as the ciphertext.
		byte[] plainText = new byte[buffer.length];
		seed.decrypt_s(buffer, 0, buffer.length, plainText, 0);
		return plainText;
	}

	private
	String encodeR(String pin) {
		try {
			return Convert.hexify(seedEncrypt(Convert.bigInteger2Bytes(readPart4(buildKey(pin)))
					, pin.getBytes()));
		} catch (Exception e) {
			return null;
		}
	}

	private
	BigInteger readPart4(byte[] key) throws SafetokenException {
		try {
			return Convert.bytes2BigInteger(readDecryptedFile(baseDir + File.separator + FILE_4
					, key));
		} catch (Exception e) {
			throw (new SafetokenException(e));
		}
	}

	private
	byte[] seedEncrypt(byte[] buffer, byte[] key) {
		Seed seed = new Seed(key);
		return seed.encrypt_s(buffer, 0, buffer.length);
	}

	private
	short readVersion() {
		// Stays -1 when file "3" cannot be read. Otherwise it is taken from the first two bytes of
		// that file.
		short version = -1;
		try {
			version = readShort(baseDir + File.separator + FILE_3);
		} catch (IOException e) {
		}

		return version;
	}

	private
		byte[] readFile(String filename) throws FileNotFoundException, IOException {
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(filename, "r");
			int len = (int)f.length();

			byte[] buffer = new byte[len];
			f.read(buffer, 0, len);
			return buffer;

		} finally {
			if (f != null) {
				f.close();
			}
		}
	}

	private
	String readIdentifier() {
		// Null when file "1" cannot be read; JSONObject.quote then writes it as an empty string.
		String identifier = null;
		try {
			identifier = readFileAsString(baseDir + File.separator + FILE_1);
		} catch (IOException e) {
		}

		return identifier;
	}

	private
	String readFileAsString(String filename) throws FileNotFoundException, IOException {
		return new String(readFile(filename));
	}

	private
	Short readShort(String filename) throws FileNotFoundException, IOException {
		return Convert.bytes2Short(readFile(filename), 0);
	}

	private
	BigInteger readNumber() {
		RandomAccessFile f = null;
		try {
			String filename = baseDir + File.separator + FILE_3;
			f = new RandomAccessFile(filename, "r");
			// Skips the 2-byte version header. For example, a 130-byte file yields a 128-byte
			// number. Any exception gives null.
			int len = (int)f.length() - 2; // minus version (short)

			byte[] buffer = new byte[len];
			f.seek(2); // version (2 bytes)
			f.read(buffer, 0, len);
			BigInteger bi = Convert.bytes2BigInteger(buffer);
			return bi;

		} catch (Exception e) {
			return null;

		} finally {
			if (f != null)
				try { f.close(); } catch (IOException e) { }
		}
	}

	private
	String readNumberHex() {
		try {
			return Convert.hexify(Convert.bigInteger2Bytes(readNumber()));
		} catch (Exception e) {
			return null;
		}
	}

	// delete everything within basePath (and itself)
	private
	boolean deleteRecursively(String basePath) {
		// Deletes only the direct children of basePath. If a child is a non-empty directory it
		// stays, and the final delete of basePath then returns false.
		File f = new File(basePath);
		if (f.isDirectory()) {
			File[] files = f.listFiles();

			for (File child : files)
				child.delete();
		}

		return f.delete();
	}

	private
	byte[] buildKey(String pin) throws SafetokenException {
		// First, get GUID if android, or get ANDROID_ID
		String keyString;
		byte[] hashBytes;

		// Off Android the pin bytes are the key by themselves.
		if (!keyManager.isAndroid())
			hashBytes = pin.getBytes();

		else {
			try {
				// The 36-character UUID text becomes 32 uppercase hex characters once the dashes
				// are removed.
				if (Build.VERSION.SDK_INT >= 23)
					keyString
							= this.keyManager.readUuid().toString()
							.toUpperCase().replace("-", "");
				else
					keyString = android.provider.Settings.Secure.getString
							(this.context.getContentResolver()
									, android.provider.Settings.Secure.ANDROID_ID);

				hashBytes = (new Seed()).sBox(keyString, pin);

			} catch (NoSuchAlgorithmException nsae) {
				throw (new SafetokenException("Fail to get pwd"));
			}
		}

		return hashBytes;
	}

	// this is available only on Android
	String
	generateToken(String pin, String s) throws SafetokenException {
		// Android-only because buildKey needs KeyManager's UUID or ANDROID_ID there.
		if (!this.keyManager.isAndroid())
			throw (new SafetokenException("This function is available only on Android"));

		short version = this.readVersion();
		String identifier = this.readIdentifier();
		String n = this.readNumberHex();
		String p = this.encodeP(pin);
		String r = this.encodeR(pin);

		// Output looks like {"_version":1,"_identifier":"...","_n":"...","_p":"...","_r":"..."}.
		// Only the version is unquoted, the identifier is escaped, and a null hex part appears as
		// "null".
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"_version\":"); sb.append(version); sb.append(",");
		sb.append("\"_identifier\":");
			sb.append(JSONObject.quote(identifier)); sb.append(",");
		sb.append("\"_n\":");
			sb.append("\""); sb.append(n); sb.append("\""); sb.append(",");
		sb.append("\"_p\":");
			sb.append("\""); sb.append(p); sb.append("\""); sb.append(",");
		sb.append("\"_r\":");
			sb.append("\""); sb.append(r); sb.append("\"");
		sb.append("}");

		// s is compared case-insensitively, so "BASE64" also selects Base64. Any other value,
		// including null, gives hex of the JSON bytes.
		return (s != null && s.equalsIgnoreCase("base64"))
				? Base64.encode(sb.toString().getBytes())
				: Convert.hexify(sb.toString().getBytes());
	}

	boolean isInitialized() {
		// list() returns null when baseDir is missing or is not a directory. Extra files such as
		// "U" do not affect the check; all four part files must be present.
		if (new File(baseDir).list() == null) return false;

		List<String> fileList = Arrays.asList(new File(baseDir).list());
		if (fileList.contains(FILE_1) && fileList.contains(FILE_2) && fileList.contains(FILE_3) && fileList.contains(FILE_4))
			return true;
		return false;
	}

	boolean reset() {
		deleteRecursively(baseDir);

		// Returns true as soon as any of the four part files is gone, even if other files in the
		// directory remain.
		return !isInitialized();
	}
}
