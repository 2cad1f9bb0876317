/*
 * Declares the operations a token store offers, each keyed by a uid and organization pair. They
 * cover importing tokens from a URI or an encoded JSON export, exporting them, loading a token
 * reference and its N, P and R values, and listing organizations and tokens. They also cover
 * storing, loading and deleting the B and P secrets.
 */
package dravetra.safetoken;

import java.math.BigInteger;
import java.util.List;

interface SafetokenStore {

	/**
	 * importToken returns the stored token reference, while importTokenJson returns only the
	 * identifier string.
	 */
	SafetokenRef importToken(String tokenUri, byte[] seedKey) throws SafetokenException;
	String getBasePath();
	String exportToken(String uid, String organization, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException;
	String importTokenJson(String tokenJson, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException;
	BigInteger loadN(String uid, String organization);
	BigInteger decryptP(String uid, String organization, byte[] seedKey) throws SafetokenException;
	List<String> listSubdirectories(String organization);
	SafetokenRef loadToken(String uid, String organization);
	BigInteger decryptR(String uid, String organization, byte[] seedKey) throws SafetokenException;
	List<String> listOrganizations();
	List<SafetokenRef> listTokens(String organization);
	List<SafetokenRef> listAllTokens();
	/**
	 * Whether a token counts as present is left to the implementation; the file store requires its
	 * four core files.
	 */
	boolean hasToken(String uid, String organization);
	boolean removeToken(String uid, String organization);
	boolean storeSecretB(String uid, String organization, byte[] secretB) throws SafetokenException;
	boolean storeSecretP(String uid, String organization, byte[] secretP) throws SafetokenException;
	byte[] loadSecretB(String uid, String organization) throws SafetokenException;
	boolean deleteSecretB(String uid, String organization);
	byte[] loadSecretP(String uid, String organization) throws SafetokenException;
	boolean deleteSecretP(String uid, String organization);

}
