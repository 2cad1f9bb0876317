/*
 * Relays a user token between apps inside a hybrid encryption envelope. createImportKeyPair makes
 * an RSA key pair in the Android KeyStore and returns its public key as hex. The exporting side
 * passes that hex to exportToken, which encrypts the token, and optional data, under a fresh AES
 * key and wraps that key with RSA. The resulting "|"-joined hex string goes back to the key owner,
 * where getImportToken and getData unwrap the AES key with the stored private key through
 * decryptWithRelayKey, and getIdentifier reads the plain identifier field. All KeyStore work
 * shares the single alias KEYPAIR_ALIAS, so only one relay key pair exists at a time.
 */
package dravetra.safetoken;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import dravetra.util.Convert;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * SafeToken Relay
 * <p>
 * - SafeToken Relay API
 */
public class SafetokenRelay {
  /**
   * Single KeyStore alias shared by key creation, deletion and decryption; creating a new pair
   * overwrites whatever is stored under it.
   */
  private static final String KEYPAIR_ALIAS = "SAFETOKEN_RELAY_KEYPAIR";
  /**
   * Version, identifier, encrypted key and encrypted token must all be present; the encrypted data
   * field is the optional fifth.
   */
  private static final int MIN_TOKEN_PARTS = 4;

  /**
   * Replaces any key pair under KEYPAIR_ALIAS with a new RSA pair and returns its public key.
   * Because the old entry is deleted first, strings exported with an earlier public key can no
   * longer be decrypted after this runs. API 18 to 22 use the KeyPairGeneratorSpec path, API 23
   * and above use the KeyGenParameterSpec path, and lower levels throw.
   */
  private static PublicKey ensureRelayKeyPair(Context context) throws SafetokenException {
    if (Build.VERSION.SDK_INT >= 18) {
      // The pre-23 KeyStore API needs a self-signed certificate, so a subject, a serial number and
      // a validity window are supplied.
      if (Build.VERSION.SDK_INT < 23) {
        try {
          KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
          keyStore.load(null);
          keyStore.deleteEntry(KEYPAIR_ALIAS);

          final Calendar start = new GregorianCalendar();
          final Calendar end = new GregorianCalendar();
          // Certificate validity runs from now to 100 years ahead.
          end.add(Calendar.YEAR, 100);
          final AlgorithmParameterSpec spec = new KeyPairGeneratorSpec.Builder(context)
              .setAlias(KEYPAIR_ALIAS)
              .setSubject(new X500Principal("CN=" + KEYPAIR_ALIAS))
              .setSerialNumber(BigInteger.ONE)
              .setStartDate(start.getTime())
              .setEndDate(end.getTime())
              .build();

          KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
          kpg.initialize(spec);
          kpg.generateKeyPair();
          // On this path the public key is read from the certificate stored with the private key
          // entry.
          KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEYPAIR_ALIAS, null);
          Certificate certificate = privateKeyEntry.getCertificate();
          return certificate.getPublicKey();

        } catch (Exception ex) {
          throw new SafetokenException(ex);
        }
      }

      // Reached only on API 23 and above, since the pre-23 branch always returns or throws.
      try {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(KEYPAIR_ALIAS);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

        // Restricts the key to RSA/ECB/PKCS1Padding with a 2048-bit modulus and exponent 65537
        // (F4), matching the transformation in decryptWithRelayKey. No user authentication is
        // required before the key can be used to decrypt.
        kpg.initialize(new KeyGenParameterSpec.Builder(KEYPAIR_ALIAS,
            KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setDigests(KeyProperties.DIGEST_NONE)
            .setUserAuthenticationRequired(false)
            .build());

        kpg.generateKeyPair();
        return keyStore.getCertificate(KEYPAIR_ALIAS).getPublicKey();

      } catch (Exception ex) {
        throw new SafetokenException(ex);
      }

    } else {
      throw new SafetokenException("Not available under API 17(Android 4.2)");
    }
  }

  /**
   * Hybrid decryption: RSA-decrypts the hex AES key with the stored private key, then AES-decrypts
   * the hex payload with that key. Both inputs are fields split from an exported string. Any
   * failure, including the SafetokenExceptions thrown inside the try, reaches the caller wrapped
   * in a new SafetokenException.
   */
  private static byte[] decryptWithRelayKey(String encKeyHex, String encDataHex) throws SafetokenException {
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);

      PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEYPAIR_ALIAS, null);
      // Null when no pair exists, for example after deleteImportKeyPair or before
      // createImportKeyPair has run.
      if (privateKey == null) {
        throw new SafetokenException("Error! KeyPair not exist!");
      }

      // This transformation must equal the one exportToken encrypts with and the one the key was
      // generated for.
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.DECRYPT_MODE, privateKey);

      byte[] key = rsa.doFinal(Convert.unhexify(encKeyHex));
      if (key == null) {
        throw new SafetokenException("Error! Invalid encKey!");
      }

      SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
      // Plain "AES" takes the provider's default mode and padding; exportToken asks for the same
      // string, so both sides must resolve it the same way.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

      byte[] data = cipher.doFinal(Convert.unhexify(encDataHex));
      if (data != null) {
        return data;
      }

      throw new SafetokenException("Error! Fail to decrypt");

    } catch (Exception ex) {
      throw new SafetokenException(ex);
    }
  }

  /**
   * Android KeyStore RSA KeyPair 생성
   * - Android KeyStore에 RSA KeyPair(2048,65537) 생성
   *
   * @param context Application.this
   * @return hexify 된 PublicKey
   * @throws SafetokenException 에러발생시
   */
  public static String createImportKeyPair(Context context) throws SafetokenException {
    // Context is used only by the pre-23 KeyPairGeneratorSpec builder, but it is required on every
    // API level.
    if (context == null) {
      throw new SafetokenException("invalid args: context is null");
    }

    PublicKey publicKey = ensureRelayKeyPair(context);
    if (publicKey == null) {
      throw new SafetokenException("Fail to create relay key pair");
    }

    // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, which exportToken rebuilds with
    // X509EncodedKeySpec.
    return Convert.hexify(publicKey.getEncoded());
  }

  /**
   * Android KeyStore RSA KeyPair 삭제
   *
   * @throws SafetokenException 에러발생시
   */
  public static void deleteImportKeyPair() throws SafetokenException {
    // After this, getImportToken and getData fail, because decryptWithRelayKey finds no private
    // key.
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      keyStore.deleteEntry(KEYPAIR_ALIAS);
    } catch (Exception ex) {
      throw new SafetokenException(ex);
    }
  }

  /**
   * RSA PublicKey 로 암호화된 토큰
   * - 내부적으로 AES Key를 생성하여 token 을 AES 암호화
   * - AES Key를 RSA PublicKey로 암호화하여 함께 전달
   * - RSA key pair 의 private key 로만 복원 가능
   *
   * @param pKey       hexify된 PublicKey
   * @param identifier client id(like UUID)
   * @param token      사용자 token
   * @return 도메인사가 읽을 수 있는 문자열
   * - "Version|identifer|EncKey|EncToken"
   * @throws SafetokenException 에러발생시
   */
  public static String exportToken(String pKey, String identifier, String token) throws SafetokenException {
    return exportToken(pKey, identifier, token, null);
  }

  /**
   * RSA PublicKey 로 암호화된 토큰
   * - 내부적으로 AES Key를 생성하여 token과 data를 AES 암호화
   * - AES Key를 RSA PublicKey로 암호화하여 함께 전달
   * - RSA key pair 의 private key 로만 복원 가능
   *
   * @param pKey       hexify된 PublicKey
   * @param identifier client id(like UUID)
   * @param token      사용자 token
   * @param data       사용자 data
   * @return 도메인사가 읽을 수 있는 문자열
   * - "Version|identifer|EncKey|EncToken|EncData"
   * @throws SafetokenException 에러발생시
   */
  public static String exportToken(String pKey, String identifier, String token, String data) throws SafetokenException {
    // Only data may be null or empty; the other three arguments are required.
    if (pKey == null || pKey.isEmpty()) {
      throw new SafetokenException("invalid args: pKey is null or empty");
    }

    if (identifier == null || identifier.isEmpty()) {
      throw new SafetokenException("invalid args: identifier is null or empty");
    }

    if (token == null || token.isEmpty()) {
      throw new SafetokenException("invalid args: exportToken is null or empty");
    }

    try {
      // pKey is expected to be the hex from createImportKeyPair; bad hex or a non-RSA key ends as
      // a wrapped SafetokenException.
      X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Convert.unhexify(pKey));
      KeyFactory kf = KeyFactory.getInstance("RSA");
      PublicKey publicKey = kf.generatePublic(publicKeySpec);
      if (publicKey == null) {
        throw new SafetokenException("Fail to create public key");
      }

      // A fresh 256-bit AES key is made on every call, so two exports of the same token give
      // different strings.
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
      keyGenerator.init(256, SecureRandom.getInstance("SHA1PRNG"));
      Key aesKey = keyGenerator.generateKey();
      if (aesKey == null) {
        throw new SafetokenException("Fail to create encryption key");
      }

      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, aesKey);
      // getBytes uses the platform default charset, as does new String in getImportToken, so the
      // text round-trips only when both ends share that charset.
      byte[] encryptedToken = cipher.doFinal(token.getBytes());
      if (encryptedToken == null) {
        throw new SafetokenException("Fail to encrypt token");
      }

      byte[] encryptedData = null;
      // Data is encrypted under the same AES key with its own Cipher instance; empty data is
      // treated like null and adds no field.
      if (data != null && !data.isEmpty()) {
        Cipher dataCipher = Cipher.getInstance("AES");
        dataCipher.init(Cipher.ENCRYPT_MODE, aesKey);
        encryptedData = dataCipher.doFinal(data.getBytes());
      }

      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.ENCRYPT_MODE, publicKey);
      // The 32 raw key bytes fit well inside one PKCS#1 v1.5 block of a 2048-bit key such as
      // createImportKeyPair's, which holds up to 245 bytes.
      byte[] encryptedKey = rsa.doFinal(aesKey.getEncoded());
      if (encryptedKey == null) {
        throw new SafetokenException("Fail to encrypt key");
      }

      // make import data as string
      StringBuffer em = new StringBuffer();
      // Every field is hex, which never contains "|", so splitting on "|" recovers the fields
      // exactly: hex(version)|hex(identifier)|hex(encKey)|hex(encToken), plus |hex(encData) when
      // data was given.
      em.append(Convert.hexify(SafetokenVersion.getVersion().getBytes()));
      em.append("|");
      em.append(Convert.hexify(identifier.getBytes()));
      em.append("|");
      em.append(Convert.hexify(encryptedKey));
      em.append("|");
      em.append(Convert.hexify(encryptedToken));
      if (encryptedData != null) {
        em.append("|");
        em.append(Convert.hexify(encryptedData));
      }

      return em.toString();

    } catch (Exception ex) {
      throw new SafetokenException(ex);
    }
  }

  /**
   * 사용자 data 반환
   *
   * @param em "Version|identifer|EncKey|EncToken|EncData"
   * @return data
   * @throws SafetokenException 에러발생시
   */
  public static String getData(String em) throws SafetokenException {
    if (em == null || em.isEmpty()) {
      throw new SafetokenException("invalid args: em is null or empty");
    }

    // split drops trailing empty strings, so a string ending in "|" still counts as four fields.
    String tokens[] = em.split("\\|");
    if (tokens.length < MIN_TOKEN_PARTS) {
      throw new SafetokenException("Invalid Token");
    }

    // no data part present
    if (tokens.length == TokenPart.DATA.ordinal()) {
      return null;
    }

    // The data field is decrypted with the same wrapped AES key that protects the token, read from
    // the KEY field.
    byte[] data = decryptWithRelayKey(tokens[TokenPart.KEY.ordinal()], tokens[TokenPart.DATA.ordinal()]);
    if (data == null) {
      throw new SafetokenException("Error! Fail to decrypt data");
    }

    return new String(data);
  }

  /**
   * identifier 반환
   *
   * @param em "Version|identifer|EncKey|EncToken|EncData"
   * @return identifer
   */
  public static String getIdentifier(String em) {
    // Unlike the other readers, empty or short input yields null instead of an exception; no key
    // is needed, because the identifier is only hex-encoded.
    if (em == null || em.isEmpty()) {
      return null;
    }

    String tokens[] = em.split("\\|");
    if (tokens.length < MIN_TOKEN_PARTS) {
      return null;
    }

    return new String(Convert.unhexify(tokens[TokenPart.IDENTIFIER.ordinal()]));
  }

  /**
   * 사용자 토큰 반환
   *
   * @param em "Version|identifer|EncKey|EncToken|EncData"
   * @return 사용자 token
   * @throws SafetokenException 에러발생시
   */
  public static String getImportToken(String em) throws SafetokenException {
    if (em == null || em.isEmpty()) {
      throw new SafetokenException("invalid args: em is null or empty");
    }

    // Everything thrown in this try, including the length check, is rethrown wrapped in another
    // SafetokenException.
    try {
      String[] tokens = em.split("\\|");
      if (tokens.length < MIN_TOKEN_PARTS) {
        throw new SafetokenException("Invalid Token");
      }

      // Needs the private key from the most recent createImportKeyPair; a string made for an
      // earlier public key fails here.
      byte[] token = decryptWithRelayKey(tokens[TokenPart.KEY.ordinal()], tokens[TokenPart.TOKEN.ordinal()]);
      if (token == null) {
        throw new SafetokenException("Error! Fail to decrypt token");
      }

      return new String(token);

    } catch (Exception ex) {
      throw new SafetokenException(ex);
    }
  }

  /**
   * Field order of the exported string. Each ordinal is used as an index into the split array, so
   * reordering the constants changes the format.
   */
  private enum TokenPart {
    VERSION,
    IDENTIFIER,
    KEY,
    TOKEN,
    DATA;

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that matches no constant.
     */
    public static TokenPart fromName(String name) {
      return Enum.valueOf(TokenPart.class, name);
    }

    public static TokenPart[] valuesCopy() {
      return values().clone();
    }
  }
}
