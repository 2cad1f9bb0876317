/*
 * Keeps a token in its own SafetokenSimpleClient and signs with it, using a UUID held by a
 * KeyManager in place of a caller-supplied password or key name. init prepares the simple client
 * and creates the UUID key if it is absent. After that, every store, export, derive and sign call
 * reads the UUID through getUuid and passes it to the simple client. importToken keeps only the
 * imported token in the store, deleting every other uid and organization pair.
 */
package dravetra.safetoken;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SafetokenSSOtpClient {
  private static final String OTP_FILE_NAME = ".x8ssotp";
  private static final String OTP_ALIAS = "SSOTPU";
  private static final byte SECURE_KEY_NAME[] = {115, 115, 111, 116, 112, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  private static final byte SECURE_UUID_NAME[] = {117, 117, 105, 100, 46, 115, 115, 111, 116, 112, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  /**
   * Reset to null when init fails, so the next getInstance call tries again.
   */
  private static SafetokenSSOtpClient instance = null;
  private KeyManager otpStore;
  private SafetokenStore store;
  private SafetokenSimpleClient simpleClient;

  /**
   * Standalone form: the KeyManager path is OTP_FILE_NAME under the app's files directory, and the
   * token store is built from the same name.
   */
  protected SafetokenSSOtpClient(Context context) {
    this.store = new FileSafetokenStore(context, OTP_FILE_NAME);
    this.simpleClient = new SafetokenSimpleClient(context, this.store, new String(SECURE_KEY_NAME));
    String uuidStorePath = context.getFilesDir().toString() + File.separator + OTP_FILE_NAME;
    this.otpStore = new KeyManager(context, uuidStorePath, OTP_ALIAS, new String(SECURE_UUID_NAME));
  }

  /**
   * Shared form used by SafetokenSSClient: the KeyManager sits at the given store's base path, so
   * the UUID and the token data are kept together.
   */
  protected SafetokenSSOtpClient(Context context, SafetokenStore store, String secureKeyName, String secureUuidName) {
    this.store = store;
    this.simpleClient = new SafetokenSimpleClient(context, this.store, secureKeyName);
    String otpStorePath = store.getBasePath();
    this.otpStore = new KeyManager(context, otpStorePath, OTP_ALIAS, new String(secureUuidName));
  }

  /**
   * The UUID string serves as the password for loadSecret and as the key name for signing.
   */
  private String getUuid() throws SafetokenException {
    UUID ret = this.otpStore.readUuid();
    return ret.toString();
  }

  public synchronized static SafetokenSSOtpClient getInstance(Context context) {
    boolean result;

    if (instance == null) {
      instance = new SafetokenSSOtpClient(context);
      result = instance.init();
      if (result == false) {
        instance = null;
        return null;
      }
    }

    return instance;
  }

  /**
   * Imports JSON into the store with the given identifier bytes and key; SafetokenSSClient passes
   * the password bytes and deriveKey's result.
   */
  String decryptToken(String em, byte[] iden, byte[] pwd) throws SafetokenException {
    return store.importTokenJson(em, iden, pwd, "base64");
  }

  byte[] deriveKey() throws SafetokenException {
    return simpleClient.loadSecret(getUuid());
  }

  public String exportToken() throws SafetokenException {
    SafetokenRef tokenRef = getToken();
    if (tokenRef == null) {
      throw new SafetokenException("Token not found");
    }
    String uid = tokenRef.uid();
    String organization = tokenRef.organization();
    byte[] pwd = simpleClient.loadSecret(getUuid());
    // The export key is the secret loaded under the UUID, so importing the result back needs that
    // same secret, as importToken loads it.
    return store.exportToken(uid, organization, pwd, null, "base64");
  }

  public SafetokenRef getToken() {
    return simpleClient.getToken();
  }

  public String importToken(String em) throws SafetokenException {
    if (em == null || em.length() == 0) {
      throw new SafetokenException("Invalide argument: em");
    }

    try {
      // initialize runs before loadSecret, and any failure from it is reported as a UUID error.
      simpleClient.initialize();

    } catch (SafetokenException e) {
      throw new SafetokenException("Fail to create secure uuid");
    }

    byte[] importKey = simpleClient.loadSecret(getUuid());
    String tokenRef = store.importTokenJson(em, null, importKey, "base64");
    if (tokenRef == null) {
      return null;
    }

    // Index 0 is the uid and index 1 the organization. Every stored pair that differs in either
    // part is removed: importing (u1, orgA) deletes (u1, orgB) and (u2, orgA) but keeps (u1,
    // orgA).
    String uidOrg[] = SafetokenRef.getUidOrganization(tokenRef);
    for (String orgName : store.listOrganizations()) {
      for (String uid : store.listSubdirectories(orgName)) {
        if (uidOrg[0].equals(uid) == false || uidOrg[1].equals(orgName) == false) {
          store.removeToken(uid, orgName);
        }
      }
    }

    return tokenRef;
  }

  /**
   * Returns false without throwing if simple client setup or UUID key creation fails; an existing
   * key is kept as it is.
   */
  protected boolean init() {
    try {
      simpleClient.initialize();

    } catch (SafetokenException e) {
      return false;
    }

    if (otpStore.isKeyPresent() == false) {
      try {
        otpStore.createKey();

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

  public SafetokenProof sign(String challenge) throws SafetokenException {
    // With no separate OTP, the challenge bytes are used in its place, or null for a null
    // challenge.
    return simpleClient.sign(challenge, getUuid(), challenge == null ? null : challenge.getBytes());
  }

  public SafetokenProof sign(String challenge, byte[] otp) throws SafetokenException {
    return simpleClient.sign(challenge, getUuid(), otp);
  }

  public void storeToken(String em) throws SafetokenException {
    // The UUID takes the place of the secret password, so the caller supplies none.
    simpleClient.storeToken(em, getUuid());
  }
}
