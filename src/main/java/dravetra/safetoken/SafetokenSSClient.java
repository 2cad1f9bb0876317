/*
 * Singleton facade that keeps a user token in two file stores at once: a SafetokenSimpleClient
 * over STORE_FILE_1 for challenge signing and credentials, and a SafetokenSSOtpClient over
 * STORE_FILE_2 for OTP signing. Writes through storeToken and importFromV2Token go to both
 * clients, and removal clears the OTP side first. Reads, credential calls and most sign overloads
 * just forward to the simple client. It also holds one proof and message pair, set by
 * setSafetokenProofForSign2 and used by sign2(byte[]), and bridges tokens kept in the
 * SafetokenStore2 format.
 */
package dravetra.safetoken;

import android.content.Context;

public class SafetokenSSClient implements SafetokenClientInterface {
  /**
   * Separate files keep the simple client's and the OTP client's copies of the token apart.
   */
  private static final String STORE_FILE_1 = ".x8ss1";
  private static final String STORE_FILE_2 = ".x8ss2";
  /**
   * Key names are held as byte arrays and turned into strings with the default charset when the
   * clients are built.
   */
  private static final byte SIMPLE_KEY_NAME[] = {115, 115, 49, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  private static final byte OTP_KEY_NAME[] = {115, 115, 50, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  private static final byte OTP_UUID_NAME[] = {117, 117, 105, 100, 46, 115, 115, 50, 46, 115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  private static final byte DEFAULT_KEY_NAME[] = {115, 97, 102, 101, 116, 111, 107, 101, 110, 46, 101, 105, 103, 104, 116, 98, 121, 116, 101, 46, 99, 111, 46, 107, 114};
  /**
   * Built once by getInstance and never reset, so the Context from the first call is the one kept.
   */
  private static SafetokenSSClient instance = null;
  protected Context _context;
  /**
   * Proof and message saved for sign2; both stay null until setSafetokenProofForSign2 is called.
   */
  private SafetokenProof proof;
  private String proofMessage;
  private SafetokenSimpleClient simpleClient;
  private SafetokenSSOtpClient otpClient;
  /**
   * Package-private and shared with simpleClient, so importFromV2Token can write straight into the
   * simple client's store.
   */
  FileSafetokenStore storage;

  protected SafetokenSSClient(Context context) {
    _context = context;
    // Safetoken File storage
    this.storage = new FileSafetokenStore(context, STORE_FILE_1);
    simpleClient = new SafetokenSimpleClient(context, this.storage, new String(SIMPLE_KEY_NAME));
    FileSafetokenStore otpStore = new FileSafetokenStore(context, STORE_FILE_2);
    otpClient = new SafetokenSSOtpClient(context, otpStore, new String(OTP_KEY_NAME), new String(OTP_UUID_NAME));
    // Prepares the OTP client's store and UUID key before any token is written through it.
    otpClient.init();
  }

  /**
   * Synchronized, so concurrent first calls build only one instance.
   */
  public static synchronized SafetokenSSClient getInstance(Context context) {
    if (instance == null) {
      instance = new SafetokenSSClient(context);
    }
    return instance;
  }

  public SafetokenProof getSafetokenProofForSign2() {
    return this.proof;
  }

  public String getSafetokenProofMsgForSign2() {
    return this.proofMessage;
  }

  public SafetokenRef getToken() {
    return simpleClient.getToken();
  }

  /**
   * Moves a token from the SafetokenStore2 format into both stores. Each check that fails returns
   * false at once: no password, no v2 data, no generated JSON, simple client setup failing, or
   * either client ending without a token. Only the exception from initialize becomes false;
   * exceptions from later calls leave through the throws clause. A false after the simple import
   * leaves that store holding the token.
   */
  public boolean importFromV2Token(String em, String password) throws SafetokenException {
    if ((password == null) || (password.length() == 0)) {
      return false;
    }
    // check if for this storage exists v2 initialized data
    SafetokenStore2 store2 = new SafetokenStore2(this._context, em);
    if (store2.isInitialized() == false) {
      return false;
    }
    // try to import from v2
    String jsonToken = store2.generateToken(password, "base64");
    if (jsonToken == null) {
      return false;
    }
    // import the token into the simple client's store and the otp client's store
    try {
      // Runs before loadSecret, the same order SafetokenSSOtpClient.importToken uses.
      simpleClient.initialize();
    } catch (SafetokenException e) {
      return false;
    }
    byte[] importKey3 = simpleClient.loadSecret(password);
    // The password bytes are passed alongside the password-derived secret; the same JSON is then
    // imported into the OTP store with the OTP client's UUID-derived key.
    storage.importTokenJson(jsonToken, password.getBytes(), importKey3, "base64");
    if (simpleClient.isExistToken() == false) {
      return false;
    }
    otpClient.decryptToken(jsonToken, password.getBytes(), otpClient.deriveKey());
    if (otpClient.isExistToken() == false) {
      return false;
    }
    return true;
  }

  public boolean isExistToken() {
    return simpleClient.isExistToken();
  }

  @Override
  public boolean isExistToken(SafetokenRef tokenRef) {
    return simpleClient.isExistToken(tokenRef);
  }

  /**
   * Only checks for initialised v2 data; the password is not involved and nothing is decrypted.
   */
  public boolean isExistV2Token(String em) {
    // check if for this storage exists v2 initialized data
    SafetokenStore2 store2 = new SafetokenStore2(this._context, em);
    if (store2.isInitialized()) {
      return true;
    }
    return false;
  }

  @Override
  public byte[] loadBiometricCredential(SafetokenRef refEm) throws SafetokenException {
    return this.simpleClient.loadBiometricCredential(refEm);
  }

  @Override
  public byte[] loadPatternCredential(SafetokenRef refEm) throws SafetokenException {
    return this.simpleClient.loadPatternCredential(refEm);
  }

  @Override
  public boolean removeBiometricCredential(SafetokenRef refEm) {
    return this.simpleClient.removeBiometricCredential(refEm);
  }

  @Override
  public boolean removePatternCredential(SafetokenRef refEm) {
    return this.simpleClient.removePatternCredential(refEm);
  }

  /**
   * The OTP copy is removed first; if that fails, the simple client's token stays in place and
   * false is returned.
   */
  public boolean removeToken() {
    if (otpClient.removeToken() == false) {
      return false;
    }
    return simpleClient.removeToken();
  }

  @Override
  public boolean removeToken(SafetokenRef tokenRef) {
    // The OTP client's removal takes no reference, so its token is cleared whichever tokenRef is
    // given.
    if (otpClient.removeToken() == false) {
      return false;
    }
    return simpleClient.removeToken(tokenRef);
  }

  /**
   * Resets the v2 data addressed by the string; neither file store is touched.
   */
  public boolean removeV2Token(String v2token) {
    SafetokenStore2 store2 = new SafetokenStore2(this._context, v2token);
    return store2.reset();
  }

  public void setSafetokenProofForSign2(SafetokenProof proof, String proofMessage) {
    this.proof = proof;
    this.proofMessage = proofMessage;
  }

  @Override
  public SafetokenProof sign(SafetokenRef tokenRef, String challenge, String keyName, byte[] otp) throws SafetokenException {
    return this.simpleClient.sign(tokenRef, challenge, keyName, otp);
  }

  /**
   * Routed to the OTP client, whose sign treats this string as the challenge, uses its stored UUID
   * as the key name and the string's bytes as the OTP.
   */
  public SafetokenProof sign(String keyName) throws SafetokenException {
    return this.otpClient.sign(keyName);
  }

  public SafetokenProof sign(String challenge, String keyName) throws SafetokenException {
    return simpleClient.sign(challenge, keyName);
  }

  public SafetokenProof sign(String challenge, String keyName, byte[] otp) throws SafetokenException {
    return this.simpleClient.sign(challenge, keyName, otp);
  }

  /**
   * Also routed to the OTP client: the string becomes the challenge and otp is passed unchanged.
   */
  public SafetokenProof sign(String keyName, byte[] otp) throws SafetokenException {
    return this.otpClient.sign(keyName, otp);
  }

  public SafetokenProof sign2(SafetokenProof previousProof, byte[] challenge) throws SafetokenException {
    return simpleClient.sign2(previousProof, challenge);
  }

  /**
   * Uses the proof saved by setSafetokenProofForSign2, which is null if none was set.
   */
  public SafetokenProof sign2(byte[] challenge) throws SafetokenException {
    return simpleClient.sign2(proof, challenge);
  }

  @Override
  public boolean storeBiometricCredential(SafetokenRef refEm, byte[] sec) throws SafetokenException {
    return this.simpleClient.storeBiometricCredential(refEm, sec);
  }

  @Override
  public boolean storePatternCredential(SafetokenRef refEm, byte[] pattern) throws SafetokenException {
    return this.simpleClient.storePatternCredential(refEm, pattern);
  }

  @Override
  public void storeToken(String token, String secpwd) throws SafetokenException {
    // Written to both clients; if the simple client throws, the OTP store is not written.
    simpleClient.storeToken(token, secpwd);
    otpClient.storeToken(token);
  }

}
