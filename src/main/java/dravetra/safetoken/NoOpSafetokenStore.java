/*
 * Implements SafetokenStore without any storage: every lookup returns null, every list method
 * returns an empty list and every boolean operation returns false. Nothing is read or written, and
 * no method throws despite the declared exceptions.
 */
package dravetra.safetoken;

import android.content.Context;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

class NoOpSafetokenStore implements SafetokenStore {

	/**
	 * The context is accepted to match the file store constructor and is not kept.
	 */
	protected NoOpSafetokenStore(Context context) {
	}

	/**
	 * Import and export calls return null instead of throwing, so callers must check for null
	 * rather than rely on SafetokenException.
	 */
	@Override
	public SafetokenRef importToken(String tokenUri, byte[] seedKey) throws SafetokenException {
		return null;
	}

	@Override
	public String getBasePath() {
		return null;
	}

	@Override
	public String exportToken(String uid, String organization, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException {
		return null;
	}

	@Override
	public String importTokenJson(String tokenJson, byte[] decryptionPassword, byte[] seedKey, String encoding) throws SafetokenException {
		return null;
	}

	@Override
	public BigInteger loadN(String uid, String organization) {
		return null;
	}

	@Override
	public BigInteger decryptP(String uid, String organization, byte[] seedKey) throws SafetokenException {
		return null;
	}

	/**
	 * Collections.emptyList is immutable; adding to the result throws
	 * UnsupportedOperationException.
	 */
	@Override
	public List<String> listSubdirectories(String organization) {
		return Collections.emptyList();
	}

	@Override
	public SafetokenRef loadToken(String uid, String organization) {
		return null;
	}

	@Override
	public BigInteger decryptR(String uid, String organization, byte[] seedKey) throws SafetokenException {
		return null;
	}

	@Override
	public List<String> listOrganizations() {
		return Collections.emptyList();
	}

	@Override
	public List<SafetokenRef> listTokens(String organization) {
		return Collections.emptyList();
	}

	@Override
	public List<SafetokenRef> listAllTokens() {
		return Collections.emptyList();
	}

	@Override
	public boolean hasToken(String uid, String organization) {
		return false;
	}

	/**
	 * False here reports that nothing was removed, the same value the file store uses for a failed
	 * removal.
	 */
	@Override
	public boolean removeToken(String uid, String organization) {
		return false;
	}

	@Override
	public boolean storeSecretB(String uid, String organization, byte[] secretB) throws SafetokenException {
		return false;
	}

	@Override
	public boolean storeSecretP(String uid, String organization, byte[] secretP) throws SafetokenException {
		return false;
	}

	@Override
	public byte[] loadSecretB(String uid, String organization) throws SafetokenException {
		return null;
	}

	/**
	 * False means the secret is reported as not deleted, even though none was ever stored.
	 */
	@Override
	public boolean deleteSecretB(String uid, String organization) {
		return false;
	}

	@Override
	public byte[] loadSecretP(String uid, String organization) throws SafetokenException {
		return null;
	}

	@Override
	public boolean deleteSecretP(String uid, String organization) {
		return false;
	}

}
