/*
 * Persists tokens as a directory tree, one directory per token at basePath/organization/uid, with
 * each token field in its own small file. importToken and importTokenJson wipe and recreate a
 * token directory. They then write the identifier, the P and R values encrypted with Seed under a
 * caller key, and N prefixed by a two-byte version, and delete the whole directory if any write
 * fails. loadToken and the read helpers rebuild a SafetokenRef from those files, and exportToken
 * turns the same files back into a hex or Base64 JSON blob that importTokenJson accepts. Secrets
 * and KeyManager-wrapped keys are kept as extra files beside the token fields.
 */
package dravetra.safetoken;

import android.content.Context;

import dravetra.crypto.Base64;
import dravetra.crypto.Seed;
import dravetra.util.Convert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FileSafetokenStore implements SafetokenStore {

	/**
	 * Full root of the store, already including the context files directory; every other path is
	 * built from it by string concatenation.
	 */
	protected String basePath = null;
	/**
	 * File names inside a token directory. hasToken requires 1, 2, 3 and 4; 5 and 6 are written
	 * only when non-empty; B, P, KIFC and KIFP appear only after the matching store method runs.
	 */
	private static final String FILE_IDENTIFIER = "1";
	private static final String FILE_PARAM_P = "2";
	private static final String FILE_PARAM_N = "3";
	private static final String FILE_PARAM_R = "4";
	private static final String FILE_DUID = "5";
	private static final String FILE_DATA = "6";
	private static final String FILE_SECRET_B = "B";
	private static final String FILE_SECRET_P = "P";
	private static final String FILE_KIFC = "KIFC";
	private static final String FILE_KIFP = "KIFP";

	/**
	 * With a null context the root is relative to the working directory, so a null context and
	 * "tokens" give "./tokens" where the separator is "/".
	 */
	protected FileSafetokenStore(Context context, String basePath) {
		this.basePath =
			(null == context ? "." : context.getFilesDir().toString()) +
			File.separator +
			basePath;
	}

	/**
	 * Performs no validation of uid or organization; callers that create or delete directories
	 * check the result with isTokenPath first.
	 */
	private String resolveFile(String uid, String organization, String filename) {
		return tokenDir(uid, organization) + File.separator + filename;
	}

	/**
	 * Gates exportToken and importTokenJson, which throw unless the VM reports its name as Dalvik,
	 * compared case-insensitively.
	 */
	private boolean isDalvik() {
		if (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new Seed cipher per call from seedKey, so no cipher state is shared between calls.
	 */
	private byte[] encryptBytes(byte[] buf, byte[] seedKey) {
		Seed sd = new Seed(seedKey);
		return sd.encrypt_s(buf, 0, buf.length);
	}

	/**
	 * The output buffer has the same length as the ciphertext, so decryptBytes(encryptBytes(x))
	 * may be longer than x if encrypt_s grows the data.
	 */
	private byte[] decryptBytes(byte[] buf, byte[] seedKey) {
		Seed sd = new Seed(seedKey);
		byte[] result = new byte[buf.length];
		sd.decrypt_s(buf, 0, buf.length, result, 0);
		return result;
	}

	/**
	 * Replaces any existing file; the stream is closed in finally even when the write fails.
	 */
	private void writeFile(String filename, byte[] buf) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(filename));
		try {
			fos.write(buf);
		} finally {
			fos.close();
		}
	}

	/**
	 * Reads the whole file into an array sized by the file length; a missing file surfaces as
	 * FileNotFoundException to the caller.
	 */
	private byte[] readFile(String filename) throws FileNotFoundException, IOException {
		RandomAccessFile raf = null;
		byte[] buf = null;
		try {
			raf = new RandomAccessFile(filename, "r");
			int length = (int) raf.length();
			buf = new byte[length];
			raf.read(buf, 0, length);
		} finally {
			if (null != raf) {
				raf.close();
			}
		}
		return buf;
	}

	/**
	 * Uses seedKey directly as the Seed key, the same way encryptBytes does, so readDecryptedFile
	 * with the same key reverses it.
	 */
	private void writeEncrypted(String filename, byte[] buf, byte[] seedKey) throws NullPointerException, IllegalArgumentException, IOException {
		Seed sd = new Seed(seedKey);
		byte[] result = sd.encrypt_s(buf, 0, buf.length);
		writeFile(filename, result);
	}

	private byte[] readDecryptedFile(String filename, byte[] seedKey) throws FileNotFoundException, IOException {
		byte[] encrypted = readFile(filename);
		Seed sd = new Seed(seedKey);
		byte[] result = new byte[encrypted.length];
		sd.decrypt_s(encrypted, 0, encrypted.length, result, 0);
		return result;
	}

	/**
	 * Swallows every exception and returns null instead.
	 */
	private String readFileHex(String filename) {
		String result = null;
		try {
			byte[] buf = readFile(filename);
			result = Convert.hexify(buf);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Decodes with the platform default charset, matching the getBytes() calls that wrote the
	 * identifier, DUID and data files.
	 */
	private String readFileText(String filename) throws FileNotFoundException, IOException {
		byte[] buf = readFile(filename);
		return new String(buf);
	}

	/**
	 * The version lives in the first two bytes of the N file, ahead of N itself, so no separate
	 * version file exists.
	 */
	private Short readFileShort(String filename) throws FileNotFoundException, IOException {
		byte[] buf = readFile(filename);
		return Convert.bytes2Short(buf, 0);
	}

	/**
	 * For example, base "/files/store", organization "acme" and uid "u1" give
	 * "/files/store/acme/u1".
	 */
	private String tokenDir(String uid, String organization) {
		return this.basePath + File.separator + organization + File.separator + uid;
	}

	private String resolveBasePath(String organization) {
		return this.basePath + File.separator + organization;
	}

	/**
	 * Compares canonical paths so that "..", "." or an embedded separator in uid or organization
	 * is rejected: the organization directory must be a direct child of the base and the uid
	 * directory a direct child of it. For example uid "../x" resolves to a child of base, not of
	 * orgDir, and fails.
	 */
	private boolean isTokenPath(String uid, String organization) {
		try {
			File base = new File(this.basePath).getCanonicalFile();
			File orgDir = new File(resolveBasePath(organization)).getCanonicalFile();
			File dir = new File(tokenDir(uid, organization)).getCanonicalFile();
			return base.equals(orgDir.getParentFile()) && orgDir.equals(dir.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes any previous directory first so stale files such as an old DUID or secret do not
	 * survive a re-import; mkdirs also creates the organization directory when needed.
	 */
	private String recreateTokenDir(String uid, String organization) {
		String dirPath = tokenDir(uid, organization);
		File dir = new File(dirPath);
		if (dir.exists()) {
			deleteRecursively(dirPath);
		}
		dir.mkdirs();
		return dirPath;
	}

	/**
	 * Returns null on any failure, including loadN returning null, and exportToken embeds that
	 * value as is.
	 */
	private String readNHex(String uid, String organization) {
		String result = null;
		try {
			BigInteger bi = loadN(uid, organization);
			byte[] buf = Convert.bigInteger2Bytes(bi);
			result = Convert.hexify(buf);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Decrypts the stored P using decryptionPassword as the Seed key, then re-encrypts it with
	 * seedKey when one is given. Without seedKey the hex is of the plain value. Any failure yields
	 * null.
	 */
	private String readEncryptedHexP(String uid, String organization, byte[] decryptionPassword, byte[] seedKey) {
		String result = null;
		try {
			BigInteger bi = decryptP(uid, organization, decryptionPassword);
			byte[] rawp = Convert.bigInteger2Bytes(bi);
			byte[] encrypted = null;
			if (null != seedKey) {
				encrypted = encryptBytes(rawp, seedKey);
			}
			result = null == encrypted ? Convert.hexify(rawp) : Convert.hexify(encrypted);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Same flow as readEncryptedHexP, applied to the stored R value.
	 */
	private String readEncryptedHexR(String uid, String organization, byte[] decryptionPassword, byte[] seedKey) {
		String result = null;
		try {
			BigInteger bi = decryptR(uid, organization, decryptionPassword);
			byte[] rawr = Convert.bigInteger2Bytes(bi);
			byte[] encrypted = null;
			if (null != seedKey) {
				encrypted = encryptBytes(rawr, seedKey);
			}
			result = null == encrypted ? Convert.hexify(rawr) : Convert.hexify(encrypted);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Null or empty arguments and a missing or unreadable file all give null; loadToken treats
	 * null here as "no token".
	 */
	public String readIdentifier(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return null;
		}
		try {
			return readFileText(resolveFile(uid, organization, FILE_IDENTIFIER));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * -1 marks missing arguments or an unreadable N file; a file shorter than two bytes is left to
	 * Convert.bytes2Short.
	 */
	public short readVersion(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return -1;
		}
		try {
			return readFileShort(resolveFile(uid, organization, FILE_PARAM_N));
		} catch (IOException e) {
			return -1;
		}
	}

	public String readDuid(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return null;
		}
		try {
			return readFileText(resolveFile(uid, organization, FILE_DUID));
		} catch (IOException e) {
			return null;
		}
	}

	public String readData(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return null;
		}
		try {
			return readFileText(resolveFile(uid, organization, FILE_DATA));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Checks only that the file exists, with no argument checks and no attempt to read it.
	 */
	public boolean hasSecretB(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_SECRET_B);
		return new File(filename).exists();
	}

	public boolean hasSecretP(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_SECRET_P);
		return new File(filename).exists();
	}

	/**
	 * Parses the URI, derives uid and organization from its identifier, and refuses identifiers
	 * that would escape the store before touching disk. Each write has its own failure handler
	 * that removes the whole token directory, so a failed import leaves no partial token behind,
	 * but also none from before.
	 */
	@Override
	public SafetokenRef importToken(String tokenUri, byte[] seedKey) throws SafetokenException {
		Safetoken token = new Safetoken(tokenUri);
		String[] ar = SafetokenRef.getUidOrganization(token.identifier());
		String uid = ar[0];
		String organization = ar[1];
		if (!isTokenPath(uid, organization)) {
			throw new SafetokenException("Invalid identifier");
		}
		// Any token already stored under this identifier is deleted here, before the new one is
		// written.
		String dirPath = recreateTokenDir(uid, organization);
		try {
			writeFile(resolveFile(uid, organization, FILE_IDENTIFIER), token.identifier().getBytes());
		} catch (IOException e) {
			deleteRecursively(dirPath);
			throw new SafetokenException(e);
		}
		try {
			writeEncrypted(resolveFile(uid, organization, FILE_PARAM_P), Convert.bigInteger2Bytes(token.p()), seedKey);
		} catch (Exception e) {
			deleteRecursively(dirPath);
			throw new SafetokenException(e);
		}
		try {
			writeEncrypted(resolveFile(uid, organization, FILE_PARAM_R), Convert.bigInteger2Bytes(token.r()), seedKey);
		} catch (Exception e) {
			deleteRecursively(dirPath);
			throw new SafetokenException(e);
		}
		// N file layout is two version bytes followed by the N bytes; a 128-byte N gives a
		// 130-byte file, and loadN skips the first two.
		try {
			String filename = resolveFile(uid, organization, FILE_PARAM_N);
			byte[] paramN = Convert.bigInteger2Bytes(token.n());
			byte[] buffer = new byte[paramN.length + 2];
			Convert.short2Bytes(token.version(), buffer, 0);
			System.arraycopy(paramN, 0, buffer, 2, paramN.length);
			writeFile(filename, buffer);
		} catch (Exception e) {
			deleteRecursively(dirPath);
			throw new SafetokenException(e);
		}
		// Optional fields are written only when non-empty, so readDuid and readData return null
		// for tokens imported without them.
		if (null != token.duid() && token.duid().length() > 0) {
			try {
				writeFile(resolveFile(uid, organization, FILE_DUID), token.duid().getBytes());
			} catch (Exception e) {
				deleteRecursively(dirPath);
				throw new SafetokenException(e);
			}
		}
		if (null != token.data() && token.data().length() > 0) {
			try {
				writeFile(resolveFile(uid, organization, FILE_DATA), token.data().getBytes());
			} catch (Exception e) {
				deleteRecursively(dirPath);
				throw new SafetokenException(e);
			}
		}
		// Reads the token back from disk, so the returned reference reflects exactly what was
		// written.
		return loadToken(uid, organization);
	}

	/**
	 * Returns false without deleting anything for empty arguments or a path that fails
	 * isTokenPath.
	 */
	@Override
	public boolean removeToken(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return false;
		}
		if (!isTokenPath(uid, organization)) {
			return false;
		}
		deleteRecursively(tokenDir(uid, organization));
		// Once no uid directories remain, the organization directory is removed as well, together
		// with any plain files directly inside it.
		List<String> list = listSubdirectories(organization);
		if (list.size() == 0) {
			deleteRecursively(resolveBasePath(organization));
		}
		// Success is judged by hasToken afterwards, so losing any one required file counts as
		// removed even if the directory still exists.
		return hasToken(uid, organization) ? false : true;
	}

	/**
	 * Deletes only the direct entries of the directory before deleting the directory itself; the
	 * result is that final delete, which is false for a missing path or if a nested directory
	 * still holds files.
	 */
	private boolean deleteRecursively(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
		return dir.delete();
	}

	@Override
	public String getBasePath() {
		return this.basePath;
	}

	/**
	 * Returns null for empty arguments or any read failure, and always closes the file.
	 */
	@Override
	public BigInteger loadN(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return null;
		}
		RandomAccessFile raf = null;
		BigInteger bi = null;
		try {
			String filename = resolveFile(uid, organization, FILE_PARAM_N);
			raf = new RandomAccessFile(filename, "r");
			// skip the 2-byte version prefix
			int length = (int) raf.length() - 2;
			// A file shorter than two bytes makes length negative; the array allocation then
			// throws and the catch turns it into null.
			byte[] buf = new byte[length];
			raf.seek(2);
			raf.read(buf, 0, length);
			bi = Convert.bytes2BigInteger(buf);
		} catch (Exception e) {
			bi = null;
		} finally {
			try {
				if (null != raf) {
					raf.close();
				}
			} catch (IOException e) {
			}
		}
		return bi;
	}

	/**
	 * Wraps every failure, including a missing file or a wrong key, in SafetokenException; with a
	 * wrong key the decryption result depends on Seed.
	 */
	@Override
	public BigInteger decryptP(String uid, String organization, byte[] seedKey) throws SafetokenException {
		try {
			String path = resolveFile(uid, organization, FILE_PARAM_P);
			byte[] p = readDecryptedFile(path, seedKey);
			return Convert.bytes2BigInteger(p);
		} catch (Exception e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * Returns names of directories only, taken relative to basePath/organization; a missing
	 * organization directory gives an empty list.
	 */
	@Override
	public List<String> listSubdirectories(String organization) {
		if (null == organization) {
			return new ArrayList<String>();
		}
		final String basePath = this.basePath + File.separator + organization;
		String[] arList = new File(basePath).list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				String path = dir.getAbsolutePath() + File.separator + filename;
				File file = new File(path);
				return file.isDirectory();
			}
		});
		if (null == arList) {
			return new ArrayList<String>();
		}
		// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
		// result.
		List<String> result = Arrays.asList(arList);
		return result;
	}

	/**
	 * The identifier file alone decides whether a token exists here; missing DUID or data become
	 * null, a bad version -1, and absent secrets false.
	 */
	@Override
	public SafetokenRef loadToken(String uid, String organization) {
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			return null;
		}
		SafetokenRef token = null;
		String identifier = readIdentifier(uid, organization);
		if (null == identifier) {
			return null;
		}
		String duid = readDuid(uid, organization);
		String data = readData(uid, organization);
		short version = readVersion(uid, organization);
		boolean hasB = hasSecretB(uid, organization);
		boolean hasP = hasSecretP(uid, organization);
		token = new SafetokenRef(identifier, duid, data, version, hasB, hasP, this);
		return token;
	}

	@Override
	public BigInteger decryptR(String uid, String organization, byte[] seedKey) throws SafetokenException {
		try {
			String path = resolveFile(uid, organization, FILE_PARAM_R);
			byte[] r = readDecryptedFile(path, seedKey);
			return Convert.bytes2BigInteger(r);
		} catch (Exception e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * The decryptionPassword argument decrypts the stored P and R, and seedKey, when given,
	 * re-encrypts them for the export. Fields are read independently, so an unreadable N, P or R
	 * appears in the JSON as the string "null" rather than failing the call.
	 */
	@Override
	public String exportToken(String uid, String organization, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException {
		if (!isDalvik()) {
			throw new SafetokenException("This function is available only on Android");
		}
		if (null == uid || 0 == uid.length() || null == organization || 0 == organization.length()) {
			throw new SafetokenException("Invalid argument");
		}

		short version = readVersion(uid, organization);
		String identifier = readIdentifier(uid, organization);
		String n = readNHex(uid, organization);
		String p = readEncryptedHexP(uid, organization, decryptionPassword, seedKey);
		String r = readEncryptedHexR(uid, organization, decryptionPassword, seedKey);
		String duid = readDuid(uid, organization);
		String data = readData(uid, organization);

		// JSON is assembled by hand: identifier and DUID go through JSONObject.quote for escaping,
		// while N, P, R and data are hex strings placed inside plain quotes.
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\"_version\":");
		buf.append(version);
		buf.append(",");
		buf.append("\"_identifier\":");
		buf.append(JSONObject.quote(identifier));
		buf.append(",");
		buf.append("\"_n\":");
		buf.append("\"");
		buf.append(n);
		buf.append("\"");
		buf.append(",");
		buf.append("\"_p\":");
		buf.append("\"");
		buf.append(p);
		buf.append("\"");
		buf.append(",");
		buf.append("\"_r\":");
		buf.append("\"");
		buf.append(r);
		buf.append("\"");
		if (null != duid) {
			buf.append(",");
			buf.append("\"_duid\":");
			buf.append(JSONObject.quote(duid));
		}
		// Data is hex-encoded from its default-charset bytes so arbitrary text survives, and
		// importTokenJson unhexifies it back.
		if (null != data) {
			String hexData = Convert.hexify(data.getBytes());
			buf.append(",");
			buf.append("\"_data\":");
			buf.append("\"");
			buf.append(hexData);
			buf.append("\"");
		}
		buf.append("}");
		String result = null;
		// Only "base64", in any case, selects Base64; null or any other value gives hex of the
		// JSON bytes.
		if (null != encoding && encoding.equalsIgnoreCase("base64")) {
			result = Base64.encode(buf.toString().getBytes());
		} else {
			result = Convert.hexify(buf.toString().getBytes());
		}
		return result;
	}

	/**
	 * Decodes the blob with the same encoding rule as exportToken, parses the JSON, and only then
	 * recreates the token directory. Malformed input is therefore rejected before an existing
	 * token is removed, while a failure during writing deletes the new directory.
	 */
	@Override
	public String importTokenJson(String tokenJson, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException {
		if (!isDalvik()) {
			throw new SafetokenException("This function is available only on Android");
		}
		if (null == tokenJson || 0 == tokenJson.length() || null == seedKey || 0 == seedKey.length) {
			throw new SafetokenException("Invalid argument");
		}
		try {
			String json = null;
			if (null != encoding && encoding.equalsIgnoreCase("base64")) {
				json = new String(Base64.decode(tokenJson));
			} else {
				json = new String(Convert.unhexify(tokenJson));
			}
			JSONObject jsonObj = new JSONObject(json);
			// JSON parsing may return the number as Short, Integer or Long depending on its size,
			// so all three are accepted.
			Object rawVer = jsonObj.get("_version");
			short version = 0;
			if (rawVer instanceof Short) {
				version = (Short) rawVer;
			} else if (rawVer instanceof Integer) {
				// shortValue keeps the low 16 bits, so a version of 70000 is stored as 4464.
				version = ((Integer) rawVer).shortValue();
			} else if (rawVer instanceof Long) {
				version = ((Long) rawVer).shortValue();
			} else {
				throw new SafetokenException("Invalid version");
			}
			String identifier = (String) jsonObj.get("_identifier");
			String n = (String) jsonObj.get("_n");
			String p = (String) jsonObj.get("_p");
			String r = (String) jsonObj.get("_r");
			String duid = null;
			if (jsonObj.has("_duid")) {
				duid = (String) jsonObj.get("_duid");
			}
			String data = null;
			if (jsonObj.has("_data")) {
				String hexData = (String) jsonObj.get("_data");
				byte[] rawData = Convert.unhexify(hexData);
				data = new String(rawData);
			}
			String[] ar = SafetokenRef.getUidOrganization(identifier);
			String uid = ar[0];
			String organization = ar[1];
			if (!isTokenPath(uid, organization)) {
				throw new SafetokenException("Invalid identifier");
			}
			String dirPath = recreateTokenDir(uid, organization);
			try {
				writeFile(resolveFile(uid, organization, FILE_IDENTIFIER), identifier.getBytes());
				String pPath = resolveFile(uid, organization, FILE_PARAM_P);
				// P and R in the JSON are expected to be Seed-encrypted under decryptionPassword,
				// which matches an export made with that key as seedKey. Without it they are taken
				// as plain values. Either way they are stored encrypted with seedKey.
				if (null != decryptionPassword) {
					writeEncrypted(pPath, decryptBytes(Convert.unhexify(p), decryptionPassword), seedKey);
				} else {
					writeEncrypted(pPath, Convert.unhexify(p), seedKey);
				}
				String rPath = resolveFile(uid, organization, FILE_PARAM_R);
				if (null != decryptionPassword) {
					writeEncrypted(rPath, decryptBytes(Convert.unhexify(r), decryptionPassword), seedKey);
				} else {
					writeEncrypted(rPath, Convert.unhexify(r), seedKey);
				}
				String nPath = resolveFile(uid, organization, FILE_PARAM_N);
				byte[] rawN = Convert.unhexify(n);
				byte[] nBuf = new byte[rawN.length + 2];
				Convert.short2Bytes(version, nBuf, 0);
				System.arraycopy(rawN, 0, nBuf, 2, rawN.length);
				writeFile(nPath, nBuf);
				if (null != duid) {
					writeFile(resolveFile(uid, organization, FILE_DUID), duid.getBytes());
				}
				if (null != data) {
					writeFile(resolveFile(uid, organization, FILE_DATA), data.getBytes());
				}
			} catch (Exception e) {
				deleteRecursively(dirPath);
				throw new SafetokenException(e);
			}
			// Unlike importToken, this returns only the identifier, not a loaded SafetokenRef.
			return identifier;
		} catch (JSONException e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * Lists directory names directly under basePath; a missing base directory gives an empty list.
	 */
	@Override
	public List<String> listOrganizations() {
		String[] arList = new File(basePath).list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				String path = dir.getAbsolutePath() + File.separator + filename;
				File file = new File(path);
				return file.isDirectory();
			}
		});
		if (null == arList) {
			return new ArrayList<String>();
		}
		List<String> result = Arrays.asList(arList);
		return result;
	}

	/**
	 * loadToken returns null for a directory without an identifier file, so the list can contain
	 * null entries.
	 */
	@Override
	public List<SafetokenRef> listTokens(String organization) {
		if (null == organization) {
			return new ArrayList<SafetokenRef>();
		}
		List<String> uids = listSubdirectories(organization);
		List<SafetokenRef> tokens = new ArrayList<SafetokenRef>();
		for (String uid : uids) {
			tokens.add(loadToken(uid, organization));
		}
		return tokens;
	}

	@Override
	public List<SafetokenRef> listAllTokens() {
		List<String> organizations = listOrganizations();
		List<SafetokenRef> tokens = new ArrayList<SafetokenRef>();
		for (String orgz : organizations) {
			tokens.addAll(listTokens(orgz));
		}
		return tokens;
	}

	/**
	 * DUID and data are optional, so only the identifier, P, N and R files must all be present.
	 */
	@Override
	public boolean hasToken(String uid, String organization) {
		if (null == uid || 0 == uid.length()) {
			return false;
		}
		String dirPath = tokenDir(uid, organization);
		String[] fileset = new File(dirPath).list();
		if (null != fileset) {
			List<String> files = Arrays.asList(new File(dirPath).list());
			return files.contains(FILE_IDENTIFIER) &&
				files.contains(FILE_PARAM_P) &&
				files.contains(FILE_PARAM_N) &&
				files.contains(FILE_PARAM_R);
		}
		return false;
	}

	/**
	 * Does not create the token directory, so storing for a token that has not been imported fails
	 * with SafetokenException.
	 */
	@Override
	public boolean storeSecretB(String uid, String organization, byte[] secretB) throws SafetokenException {
		String filename = resolveFile(uid, organization, FILE_SECRET_B);
		try {
			writeFile(filename, secretB);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
		return new File(filename).exists();
	}

	@Override
	public boolean storeSecretP(String uid, String organization, byte[] secretP) throws SafetokenException {
		String filename = resolveFile(uid, organization, FILE_SECRET_P);
		try {
			writeFile(filename, secretP);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
		return new File(filename).exists();
	}

	@Override
	public byte[] loadSecretB(String uid, String organization) throws SafetokenException {
		try {
			return readFile(resolveFile(uid, organization, FILE_SECRET_B));
		} catch (FileNotFoundException e) {
			throw new SafetokenException(e);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * Reports success by trying to load the secret again: true when loading fails, false when the
	 * file is still readable.
	 */
	@Override
	public boolean deleteSecretB(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_SECRET_B);
		new File(filename).delete();
		try {
			loadSecretB(uid, organization);
			return false;
		} catch (SafetokenException e) {
			return true;
		}
	}

	@Override
	public byte[] loadSecretP(String uid, String organization) throws SafetokenException {
		try {
			return readFile(resolveFile(uid, organization, FILE_SECRET_P));
		} catch (FileNotFoundException e) {
			throw new SafetokenException(e);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
	}

	@Override
	public boolean deleteSecretP(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_SECRET_P);
		new File(filename).delete();
		try {
			loadSecretP(uid, organization);
			return false;
		} catch (SafetokenException e) {
			return true;
		}
	}

	/**
	 * Wraps the key with KeyManager AES under its UUID string, so loadWrappedKifc only recovers it
	 * through a KeyManager returning the same UUID.
	 */
	public boolean storeWrappedKifc(String uid, String organization, byte[] kifc, KeyManager km) throws SafetokenException {
		byte[] encrypted = km.encryptAes(kifc, km.readUuid().toString());
		String filename = resolveFile(uid, organization, FILE_KIFC);
		try {
			writeFile(filename, encrypted);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
		return new File(filename).exists();
	}

	public byte[] loadWrappedKifc(String uid, String organization, KeyManager km) throws SafetokenException {
		try {
			byte[] rawKifc = readFile(resolveFile(uid, organization, FILE_KIFC));
			byte[] kifc = km.decryptAes(rawKifc, km.readUuid().toString());
			return kifc;
		} catch (FileNotFoundException e) {
			throw new SafetokenException(e);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
	}

	/**
	 * Returns File.delete directly, which is false when the file did not exist.
	 */
	public boolean deleteWrappedKifc(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_KIFC);
		return new File(filename).delete();
	}

	/**
	 * Same scheme as storeWrappedKifc, written to the KIFP file.
	 */
	public boolean storeWrappedKifp(String uid, String organization, byte[] kifp, KeyManager km) throws SafetokenException {
		byte[] encrypted = km.encryptAes(kifp, km.readUuid().toString());
		String filename = resolveFile(uid, organization, FILE_KIFP);
		try {
			writeFile(filename, encrypted);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
		return new File(filename).exists();
	}

	public byte[] loadWrappedKifp(String uid, String organization, KeyManager km) throws SafetokenException {
		try {
			byte[] rawKifp = readFile(resolveFile(uid, organization, FILE_KIFP));
			byte[] kifp = km.decryptAes(rawKifp, km.readUuid().toString());
			return kifp;
		} catch (FileNotFoundException e) {
			throw new SafetokenException(e);
		} catch (IOException e) {
			throw new SafetokenException(e);
		}
	}

	public boolean deleteWrappedKifp(String uid, String organization) {
		String filename = resolveFile(uid, organization, FILE_KIFP);
		return new File(filename).delete();
	}

}
