/*
 * Lets callers use a SafetokenClient without naming a token: the client's first listed
 * organization and that organization's first uid select the token for export, signing, lookup and
 * removal. Every call is forwarded to one wrapped client. That client is built either from a
 * caller-supplied store and service name or from a file store with a fixed suffix. getInstance
 * lazily creates one shared instance. importToken and storeToken prune the store so that the newly
 * imported or stored token is the one the first-token lookups find.
 */
package dravetra.safetoken;

import android.content.Context;

import dravetra.util.SignedData;

import java.util.List;

public class SafetokenSimpleClient implements SafetokenClientInterface {

    /**
     * Suffix given to FileSafetokenStore by the context-only constructor.
     */
    private static final String storeSuffix = ".x8s";
    /**
     * Converted to a String with the platform default charset and used as the service name by the
     * context-only constructor.
     */
    private static final byte[] serviceNameBytes = new byte[]{115, 105, 109, 112, 108, 101, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};

    /**
     * Shared instance created on the first getInstance call and guarded by that method's class
     * lock.
     */
    private static SafetokenSimpleClient instance = null;

    /**
     * Sole delegate, so all token state seen through this wrapper lives in it.
     */
    private SafetokenClient client;

    /**
     * Lets subclasses supply their own store and service name instead of the built-in defaults.
     */
    protected SafetokenSimpleClient(Context context, SafetokenStore store, String tokenTappService) {
        this.client = new SafetokenClient(context, store, tokenTappService);
    }

    protected SafetokenSimpleClient(Context context) {
        SafetokenStore store = new FileSafetokenStore(context, SafetokenSimpleClient.storeSuffix);
        this.client = new SafetokenClient(context, store, new String(SafetokenSimpleClient.serviceNameBytes));
    }

    /**
     * Returns null when no organization is listed, which makes getFirstUid return null too, so
     * callers skip the delegate call.
     */
    private String getFirstOrganization() {
        List<String> orgList = this.client.getOrganizationList();
        if (orgList.size() == 0) {
            return null;
        }

        return orgList.get(0);
    }

    /**
     * Tolerates a null uid list, and passes a null organization straight through to the client.
     */
    private String getFirstUid(String organization) {
        List<String> uidList = this.client.getUidList(organization);
        if (uidList == null || uidList.size() <= 0) {
            return null;
        }

        return uidList.get(0);
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their context.
     */
    public static synchronized SafetokenSimpleClient getInstance(Context context) {
        if (SafetokenSimpleClient.instance == null) {
            SafetokenSimpleClient.instance = new SafetokenSimpleClient(context);
        }
        return SafetokenSimpleClient.instance;
    }

    void initialize() throws SafetokenException {
        this.client.initialize();
    }

    byte[] loadSecret(String keyName) throws SafetokenException {
        return this.client.loadSecret(keyName);
    }

    /**
     * Pattern shared by getSignedData, getToken, isExistToken, removeToken and the String-based
     * sign overloads: resolve the first organization and uid, and return null or false without
     * calling the client if either is missing.
     */
    public String exportToken(String password) throws SafetokenException {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.exportToken(uid, org, password);
        }

        return null;
    }

    public String getMsgForSign2() {
        return this.client.getMsgForSign2();
    }

    public SignedData getSignedData(String payload) throws SafetokenException {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.getSignedData(uid, org, payload);
        }

        return null;
    }

    public SafetokenProof getTnpForSign2() {
        return this.client.getTnpForSign2();
    }

    public SafetokenProof getTnpForSign3() {
        return this.client.getTnpForSign3();
    }

    public SafetokenRef getToken() {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.getToken(uid, org);
        }

        return null;
    }

    public String importToken(String usn, String password) throws SafetokenException {
        // A null result means nothing was imported, so the store is left untouched.
        String retVal = this.client.importToken(usn, password);

        if (retVal == null) {
            return null;
        }

        // uid and organization of the imported token.
        String[] uidOrg = SafetokenRef.getUidOrganization(retVal);

        // remove stored tokens other than the imported one.
        for (String org : this.client.getOrganizationList()) {
            for (String uid : this.client.getUidList(org)) {
                // Element 0 is matched as the uid and element 1 as the organization; a token is
                // kept only when both match, so a token with the same uid under another
                // organization is removed.
                if (!(uidOrg[0].equals(uid) && uidOrg[1].equals(org))) {
                    this.client.removeToken(uid, org);
                }
            }
        }

        return retVal;
    }

    /**
     * Returns false both when no token is listed and when the client reports the first one
     * missing.
     */
    public boolean isExistToken() {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.isExistToken(uid, org);
        }

        return false;
    }

    @Override
    public boolean isExistToken(SafetokenRef ref) {
        return this.client.isExistToken(ref);
    }

    @Override
    public byte[] loadBiometricCredential(SafetokenRef tokenRef) throws SafetokenException {
        return this.client.loadBiometricCredential(tokenRef);
    }

    @Override
    public byte[] loadPatternCredential(SafetokenRef tokenRef) throws SafetokenException {
        return this.client.loadPatternCredential(tokenRef);
    }

    @Override
    public boolean removeBiometricCredential(SafetokenRef tokenRef) {
        return this.client.removeBiometricCredential(tokenRef);
    }

    @Override
    public boolean removePatternCredential(SafetokenRef tokenRef) {
        return this.client.removePatternCredential(tokenRef);
    }

    /**
     * Removes only the first listed token, and returns false without touching the store when none
     * is listed.
     */
    public boolean removeToken() {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.removeToken(uid, org);
        }

        return false;
    }

    @Override
    public boolean removeToken(SafetokenRef tokenRef) {
        return this.client.removeToken(tokenRef);
    }

    public void setMsgForSign2(String msg) {
        this.client.setMsgForSign2(msg);
    }

    public void setTnpForSign2(SafetokenProof tn) {
        this.client.setTnpForSign2(tn);
    }

    public void setTnpForSign3(SafetokenProof tnp) {
        this.client.setTnpForSign3(tnp);
    }

    @Override
    public SafetokenProof sign(SafetokenRef tokenRef, String txData, String domain, byte[] credential) throws SafetokenException {
        return this.client.sign(tokenRef, txData, domain, credential);
    }

    /**
     * Uses the bytes of txData in the platform default charset as the credential argument, or null
     * when txData is null.
     */
    public SafetokenProof sign(String txData, String domain) throws SafetokenException {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.sign(uid, org, txData, domain, (txData != null ? txData.getBytes() : null));
        }

        return null;
    }

    /**
     * Same first-token resolution, with the caller's credential.
     */
    public SafetokenProof sign(String txData, String domain, byte[] credential) throws SafetokenException {
        String org = getFirstOrganization();
        String uid = getFirstUid(org);

        if (org != null && uid != null) {
            return this.client.sign(uid, org, txData, domain, credential);
        }

        return null;
    }

    public SafetokenProof sign2(SafetokenProof tnp, byte[] credential) throws SafetokenException {
        return this.client.sign2(tnp, credential);
    }

    /**
     * The proof is not passed in; the client decides which proof to use, the same client that
     * setTnpForSign2 writes to.
     */
    public SafetokenProof sign2(byte[] credential) throws SafetokenException {
        return this.client.sign2(credential);
    }

    public SafetokenProof sign3(SafetokenProof tnp, byte[] credential) throws SafetokenException {
        return this.client.sign3(tnp, credential);
    }

    public SafetokenProof sign3(byte[] credential) throws SafetokenException {
        return this.client.sign3(credential);
    }

    @Override
    public boolean storeBiometricCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
        return this.client.storeBiometricCredential(tokenRef, credential);
    }

    @Override
    public boolean storePatternCredential(SafetokenRef tokenRef, byte[] credential) throws SafetokenException {
        return this.client.storePatternCredential(tokenRef, credential);
    }

    /**
     * Every listed token under every organization is removed before storing, so if the store call
     * then throws, the earlier tokens are already gone.
     */
    @Override
    public void storeToken(String token, String password) throws SafetokenException {
        // remove stored tokens before storing a new token
        for (String org : this.client.getOrganizationList()) {
            for (String uid : this.client.getUidList(org)) {
                this.client.removeToken(uid, org);
            }
        }

        this.client.storeToken(token, password);
    }
}
