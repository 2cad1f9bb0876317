/*
 * Turns a scanned QR string into a certificate and private key fetched from a server. The
 * constructor Base64-decodes the QR text, decrypts it natively and parses it into a QrMessage
 * holding a server URL, an auth number and a symmetric key. initialize then posts the auth number
 * and a device description to that URL over HTTPS, optionally trusting only a caller-supplied
 * certificate, and decrypts the hex reply with the QR key. The plaintext is cut into
 * length-prefixed blocks that fill cert, key and, when present, kmCert and kmKey. All work runs
 * inside the constructor, so a finished instance already holds its results, and any failure
 * surfaces as an RSKSWException.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.dalleria.crypto.Base64Codec;
import com.dalleria.crypto.CertificatePolicies;
import com.dalleria.crypto.HexCodec;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.PartyRecord;
import com.dalleria.crypto.PemCodec;
import com.dalleria.crypto.QrMessage;
import com.dalleria.crypto.RsaPublicKey;
import com.dalleria.crypto.SeedCipher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class RSKSWQRRelay extends RSKSWCertRelay
{
  /**
   * Needed by postRequest to open asset certificates, so it is stored before any other constructor
   * step.
   */
  Context context;
  /**
   * Optional expected server host. When set, the QR URL's host must match it and the connection
   * keeps its default hostname verifier; when null, no host check is made and DO_NOT_VERIFY is
   * installed.
   */
  private String host;
  private QrMessage message;
  /**
   * Filled by initialize from the decrypted server reply.
   */
  private byte[] cert = null;
  private byte[] key = null;
  /**
   * These stay null unless the reply carries the optional trailing blocks.
   */
  private byte[] kmCert = null;
  private byte[] kmKey = null;
  public static String[] QRRELAY_ENC = {"", "", "", ""};
  /**
   * postRequest compares certType against these with equals, testing asset, Base64, hex and PEM in
   * that order, so the first match wins.
   */
  public static String QRRELAY_ENC_HEX = "hex";
  public static String QRRELAY_ENC_BASE64 = "";
  public static String QRRELAY_ENC_PEM = "";
  public static String QRRELAY_ENC_ASSET = "";
  
  /**
   * Runs the whole exchange: decode and decrypt the QR, parse it, then contact the server and
   * store the returned blocks.
   */
  public RSKSWQRRelay(String qr, String certFile, Context context, String certType, String host) throws RSKSWException {
    this.context = context;
    this.host = host;

    // Fails with -8007 when no manager instance exists for this context; the manager is not used
    // further here.
    RSKSWCertManager cm = RSKSWCertManager.getInstance(context);
    if (cm == null) {
      throw new RSKSWException(-8007);
    }

    byte[] encoded = null;
    try {
      // trim drops whitespace around scanned text; a decode exception is reported as -8823, the
      // same code as a failed decryption.
      encoded = Base64Codec.decode(qr.trim());
    }
    catch (Exception e) {
      throw new RSKSWException(-8823);
    }

    // The native decrypter fills a fixed 1000-byte buffer and returns the plaintext length, or a
    // negative value on failure.
    byte[] dec = new byte[1000];
    KSNative ksNative = KSNative.getInstance();
    int returnCode = ksNative.qrdecrypt(dec, encoded, encoded.length, this.securityLevel);

    if ((returnCode == -1) || (returnCode < 0)) {
      throw new RSKSWException(-8823);
    }

    // Trims to the real length, e.g. a return of 57 copies dec[0..56], so parseMessage sees only
    // plaintext bytes.
    byte[] message = new byte[returnCode];
    System.arraycopy(dec, 0, message, 0, returnCode);

    // initialize reads this.message, so parsing must come first.
    this.message = parseMessage(message);
    initialize(certFile, context, certType);
  }

  public RSKSWQRRelay(String qr, String certFile, Context context) throws RSKSWException {
    // Treats certFile as an asset path and applies no host check.
    this(qr, certFile, context, QRRELAY_ENC_ASSET);
  }

  public RSKSWQRRelay(String qr, String certFile, Context context, String certType) throws RSKSWException {
    // A null host means no host matching, and postRequest installs DO_NOT_VERIFY.
    this(qr, certFile, context, certType, null);
  }

  private void initialize(String certFile, Context context, String certType) throws RSKSWException {
    // Only the parsed address is kept; the name and value are replaced on the next two lines.
    PartyRecord record = parseAddress(new String(this.message.getUrl()));
    record.setName(RsaPublicKey.lookup(""));
    record.setValue(new String(this.message.getAuthNumber()));

    // The form carries the auth number under a fixed field name plus a URL-encoded description
    // built from OS release, device model, app name and app version.
    HashMap map = new HashMap();
    try
    {
      if (record.getName() != null) {
        map.put(record.getName(), record.getValue());
        map.put(CertificatePolicies.lookup(""), 
          URLEncoder.encode(RsaPublicKey.lookup("") + Build.VERSION.RELEASE + "" + Build.MODEL + "" + getAppName(context) + "" + getAppVersionInfo(context), CertificatePolicies.lookup("")));
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new RSKSWException(-8835);
    }

    String qrHost = null;
    try {
      // A malformed address leaves qrHost null, which fails the host check below whenever a host
      // was given.
      qrHost = new URL(record.getAddress()).getHost();
    }
    catch (MalformedURLException ignored) {
    }
    if ((this.host != null) && 
      (!this.host.equalsIgnoreCase(qrHost))) {
      throw new RSKSWException(-8827);
    }

    String responseString = 
      postRequest(record.getAddress(), map, certFile, certType);
    // Null covers responses other than 200 or 201 and exceptions that postRequest does not map to
    // a specific code.
    if (responseString == null) {
      throw new RSKSWException(-8823);
    }

    // The reply is a status field followed by a payload; fewer than two parts is treated as
    // malformed.
    String[] s = responseString.split(RsaPublicKey.lookup(""));
    if ((s == null) || (s.length < 2)) {
      throw new RSKSWException(-8823);
    }

    if (!s[0].equals(CertificatePolicies.lookup(""))) {
      // On a non-matching status, the second field becomes the exception's message.
      throw new RSKSWException(s[1]);
    }

    byte[] c;
    try
    {
      // The hex payload is decrypted with the key carried in the QR; a failure is rethrown with
      // the same error code.
      c = decryptMessage(HexCodec.decode(s[1].trim()));
    }
    catch (RSKSWException e) {
      throw new RSKSWException(e.errorCode);
    }

    // Each block is prefixed with a two-byte big-endian length
    byte[] tmp = new byte[2];

    int i = 0;
    tmp[0] = c[(i++)];
    tmp[1] = c[(i++)];
    // For example, bytes 0x01 0x2C give 1*256+44 = 300, so the certificate is the next 300 bytes
    // and i then moves past them.
    int certLen = (tmp[0] & 0xFF) * 256 + (tmp[1] & 0xFF);
    this.cert = new byte[certLen];
    System.arraycopy(c, i, this.cert, 0, this.cert.length);
    i += certLen;

    tmp[0] = c[(i++)];
    tmp[1] = c[(i++)];

    // The private key block follows immediately, with the same two-byte length scheme.
    int privLen = (tmp[0] & 0xFF) * 256 + (tmp[1] & 0xFF);
    this.key = new byte[privLen];
    System.arraycopy(c, i, this.key, 0, this.key.length);
    i += this.key.length;

    // Optional key-management certificate and key follow
    if (c.length - i > 16) {
      // More than 16 leftover bytes is taken as meaning the km blocks follow, since decryptMessage
      // returns the buffer with its trailing padding still attached; with 16 or fewer the km
      // fields stay null.
      tmp[0] = c[(i++)];
      tmp[1] = c[(i++)];

      certLen = (tmp[0] & 0xFF) * 256 + (tmp[1] & 0xFF);
      this.kmCert = new byte[certLen];
      System.arraycopy(c, i, this.kmCert, 0, this.kmCert.length);
      i += certLen;

      tmp[0] = c[(i++)];
      tmp[1] = c[(i++)];

      certLen = (tmp[0] & 0xFF) * 256 + (tmp[1] & 0xFF);
      this.kmKey = new byte[certLen];
      System.arraycopy(c, i, this.kmKey, 0, this.kmKey.length);
    }
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public byte[] getCert() {
    return this.cert;
  }

  public byte[] getKey() {
    return this.key;
  }

  /**
   * Null when the reply had no km blocks.
   */
  public byte[] getKmCert() {
    return this.kmCert;
  }

  public byte[] getKmKey() {
    return this.kmKey;
  }

  /**
   * Posts the form to addr and returns the response body, or null when the status is not 200 or
   * 201.
   */
  private String postRequest(String addr, HashMap map, String certFile, String certType)
    throws RSKSWException
  {
    SSLSocketFactory socketFactory = null;
    // Without certFile, the connection keeps the default SSL socket factory.
    if (certFile != null) {
      KeyStore ks = null;
      try {
        ks = KeyStore.getInstance(RsaPublicKey.lookup(""));
      }
      catch (KeyStoreException e) {
        e.printStackTrace();
        throw new RSKSWException(-8837);
      }

      byte[] k;
      InputStream isCert = null;
      // Each way of turning certFile into a stream reports failure as -8826.
      if (certType.equals(QRRELAY_ENC_ASSET)) {
        AssetManager am = this.context.getAssets();
        try {
          isCert = am.open(certFile);
        }
        catch (IOException e) {
          throw new RSKSWException(-8826);
        }
      } else if (certType.equals(QRRELAY_ENC_BASE64)) {
        // The Base64 decoder signals failure by returning null here, while hex and PEM signal it
        // by throwing.
        k = Base64Codec.decode(certFile);
        if (k == null) {
          throw new RSKSWException(-8826);
        }
        isCert = new ByteArrayInputStream(k);
      } else if (certType.equals(QRRELAY_ENC_HEX)) {
        try {
          k = HexCodec.decode(certFile);
          isCert = new ByteArrayInputStream(k);
        }
        catch (Exception e) {
          throw new RSKSWException(-8826);
        }
      } else if (certType.equals(QRRELAY_ENC_PEM)) {
        try {
          k = PemCodec.decode(new String(certFile));
          isCert = new ByteArrayInputStream(k);
        }
        catch (Exception e)
        {
          throw new RSKSWException(-8826);
        }
      } else {
        throw new RSKSWException(-8826);
      }

      try
      {
        // The keystore is loaded from the certificate bytes with a fixed password, and its entries
        // become the only trust anchors of the SSLContext built below.
        ks.load(isCert, CertificatePolicies.lookup("").toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);

        SSLContext sslContext = 
          SSLContext.getInstance(RsaPublicKey.lookup(""));
        // No key managers are supplied, so only the server is authenticated.
        sslContext.init(null, tmf.getTrustManagers(), null);

        socketFactory = sslContext.getSocketFactory();
      }
      catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        throw new RSKSWException(-8837);
      }
      catch (CertificateException e) {
        e.printStackTrace();
        throw new RSKSWException(-8826);
      }
      catch (IOException e) {
        e.printStackTrace();
        throw new RSKSWException(-8826);
      }
      catch (KeyStoreException e) {
        e.printStackTrace();
        throw new RSKSWException(-8837);
      }
      catch (KeyManagementException e)
      {
        e.printStackTrace();
        throw new RSKSWException(-8837);
      }
      try
      {
        // Reached only after a successful load, because every error above throws first.
        isCert.close();
      }
      catch (IOException ignored)
      {
      }
    }

    HttpsURLConnection conn = null;
    String rtnData = null;

    HostnameVerifier hv = DO_NOT_VERIFY;
    URL url = null;
    try {
      url = new URL(addr);

      conn = (HttpsURLConnection)url.openConnection();
      if (null != conn) {
        if (socketFactory != null) {
          conn.setSSLSocketFactory(socketFactory);
        }
        String parameter = getQuery(map);

        // Two-minute connect and read timeouts.
        conn.setConnectTimeout(120000);
        conn.setReadTimeout(120000);
        conn.setRequestMethod(CertificatePolicies.lookup(""));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // When a host was given, the default verifier stays in place.
        if (this.host == null) {
          conn.setHostnameVerifier(hv);
        }
        OutputStream ostream = conn.getOutputStream();
        // The query is URL-encoded and therefore ASCII, so the default charset of getBytes does
        // not alter it.
        ostream.write(parameter.toString().getBytes());
        ostream.flush();

        int responseCode = conn.getResponseCode();
        switch (responseCode) {
        case 200:
        case 201:
          InputStream istream = conn.getInputStream();

          InputStreamReader reader = new InputStreamReader(istream, RsaPublicKey.lookup(""));
          char buffer[] = new char[4096];
          StringWriter writer = new StringWriter();
          // Reads 4096-char chunks until end of stream.
          while (true)
          {
            int read = reader.read(buffer);
            if (-1 == read) {
              break;
            }
            writer.write(buffer, 0, read);
          }

          rtnData = writer.toString();
          conn.disconnect();
        }
      }
    } catch (Exception e) {
      // Checks run in order, so the more specific SSL types are tested before their IOException
      // parent. Exceptions outside this list fall through, and the method returns null.
      RSKSWLog.printStackTrace(e);
      if ((e instanceof SSLHandshakeException)) {
        throw new RSKSWException(-8825);
      }
      if ((e instanceof SSLPeerUnverifiedException)) {
        throw new RSKSWException(-8829);
      }
      if ((e instanceof ConnectException)) {
        throw new RSKSWException(-8829);
      }
      if ((e instanceof IOException)) {
        throw new RSKSWException(-8828);
      }
      if ((e instanceof SocketTimeoutException)) {
        throw new RSKSWException(-8828);
      }
    }

    return rtnData;
  }

  private byte[] decryptMessage(byte[] s) throws RSKSWException {
    // An all-zero 16-byte IV is used for CBC decryption with the QR key.
    byte[] iv = new byte[16];
    for (int i = 0; i < iv.length; i++) {
      iv[i] = 0;
    }
    byte[] rtn = new SeedCipher().CBCDecrypt(s, iv, this.message.getKey());
    // A last byte above 16 is rejected with -8302, and the buffer is otherwise returned whole,
    // padding included.
    if (rtn[(rtn.length - 1)] > 16) {
      throw new RSKSWException(-8302);
    }

    byte[] padding = new byte[rtn.length];
    System.arraycopy(rtn, 0, padding, 0, rtn.length);

    return padding;
  }

  // Layout: type, version, service code, then url, auth number and key, each with a one-byte length
  private QrMessage parseMessage(byte[] data) {
    QrMessage message = new QrMessage();
    byte[] buffer = null;
    int pos = 0;
    int len = 0;

    // Example: data starting 01 02 03 14 gives a 20-byte URL at offsets 4..23, so the auth-number
    // length sits at offset 24.
    len = data[3] & 0xFF;
    buffer = new byte[len];
    pos = 4;
    System.arraycopy(data, pos, buffer, 0, buffer.length);
    pos += len;
    message.setType(data[0]);
    message.setVersion(data[1]);
    message.setServiceCode(data[2]);
    message.setUrl(buffer);

    len = data[(pos++)] & 0xFF;
    buffer = new byte[len];
    System.arraycopy(data, pos, buffer, 0, buffer.length);
    pos += len;
    message.setAuthNumber(buffer);

    len = data[(pos++)] & 0xFF;
    buffer = new byte[len];
    System.arraycopy(data, pos, buffer, 0, buffer.length);
    message.setKey(buffer);

    return message;
  }

  /**
   * Splits a URL string into address, name and value; returns null for null input.
   */
  private PartyRecord parseAddress(String string) {
    PartyRecord record = new PartyRecord();
    int c = -1;

    if (string == null) {
      return null;
    }

    // Everything before the first separator is the address; the remainder keeps that separator at
    // its start, so a parsed name includes it.
    c = string.indexOf(RsaPublicKey.lookup(""));
    if (c < 0) {
      // With no separator, the early return leaves name and value null.
      record.setAddress(string);
      return record;
    }

    record.setAddress(string.substring(0, c));
    string = string.substring(c);

    int index = string.indexOf(CertificatePolicies.lookup(""));
    if (index != -1) {
      record.setName(string.substring(0, index));
      record.setValue(string.substring(index + 1));
    }

    if (record.getValue() == null) {
      record.setValue("");
    }

    return record;
  }

  /**
   * Joins entries in HashMap iteration order, which HashMap does not fix. A separator goes before
   * every entry but the first, and each name and value is URL-encoded.
   */
  public String getQuery(HashMap params) throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    boolean firststart = true;

    for (Iterator iter = params.keySet().iterator(); iter.hasNext(); ) {
      String name = (String)iter.next();
      if (firststart) {
        firststart = false;
      }
      else {
        sb.append(RsaPublicKey.lookup(""));
      }

      sb.append(URLEncoder.encode(name, CertificatePolicies.lookup("")));
      sb.append(RsaPublicKey.lookup(""));
      // toString on each value means every value must be non-null.
      sb.append(URLEncoder.encode(params.get(name).toString(), CertificatePolicies.lookup("")));
    }

    return sb.toString();
  }

  private static String getAppVersionInfo(Context context) {
    ApplicationInfo appinfo = context.getApplicationInfo();
    PackageManager pack = context.getPackageManager();

    String versionInfo = "";
    try {
      PackageInfo packInfo = pack.getPackageInfo(appinfo.packageName, 0);
      // Gives versionName, a separator and versionCode, or an empty string if the package lookup
      // fails.
      versionInfo = packInfo.versionName + CertificatePolicies.lookup("") + packInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    return versionInfo;
  }

  private static String getAppName(Context context) {
    ApplicationInfo appinfo = context.getApplicationInfo();
    PackageManager pack = context.getPackageManager();
    // Returns the label PackageManager reports for this application.
    String appname = (String)pack.getApplicationLabel(appinfo);
    return appname;
  }

  /**
   * Delegates to the platform's default hostname verifier, captured when the class initialises;
   * postRequest installs it only when no host was given.
   */
  public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
      return platformVerifier.verify(hostname, session);
    }
  };
}
