package dravetra.safetoken;

/**
 * A stored token as read from its store: the identifier "uid@organization", the optional duid
 * and data, the version, and whether a biometric (B) or pattern (P) credential was stored with
 * it when it was read.
 */
public class SafetokenRef {

	private final String identifier;
	private final String duid;
	private final String data;
	private final short version;
	private final boolean hasSecretB;
	private final boolean hasSecretP;

	SafetokenRef(String identifier, String duid, String data, short version, boolean hasSecretB, boolean hasSecretP, FileSafetokenStore store) {
		this.identifier = identifier;
		this.duid = duid;
		this.data = data;
		this.version = version;
		this.hasSecretB = hasSecretB;
		this.hasSecretP = hasSecretP;
	}

	/**
	 * Splits at the last '@': "kim@bank" gives {"kim", "bank"}. Without '@' the organization is
	 * empty, which no store accepts.
	 */
	public static String[] getUidOrganization(String identifier) {
		int at = identifier.lastIndexOf('@');
		if (at < 0) {
			return new String[] { identifier, "" };
		}
		return new String[] { identifier.substring(0, at), identifier.substring(at + 1) };
	}

	public String identifier() {
		return identifier;
	}

	public String uid() {
		return getUidOrganization(identifier)[0];
	}

	public String organization() {
		return getUidOrganization(identifier)[1];
	}

	public String duid() {
		return duid;
	}

	public String data() {
		return data;
	}

	public short version() {
		return version;
	}

	public boolean bindBiometric() {
		return hasSecretB;
	}

	public boolean bindPattern() {
		return hasSecretP;
	}

	@Override
	public String toString() {
		return identifier;
	}
}
