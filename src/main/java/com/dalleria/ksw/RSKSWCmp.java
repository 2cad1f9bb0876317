/*
 * Runs a certificate issue or update exchange between a native CMP engine and a server reached
 * over a TokenSocket. Callers first use issueInit or updateInit, which set up the native engine
 * and open the channel. Then issueMain or updateMain alternate between messages built by native
 * code (__PKIMessage) and server replies passed back to it (__dPKIMessage), and afterwards collect
 * the issued certificates from cmpClient. issueFinal or updateFinal end the native exchange and
 * fetch the keys, and cmpSave stores the collected byte arrays, which are the state carried
 * between these calls.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.cert.AlertDialogHelper;
import com.dalleria.crypto.CmpClient;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KeyText;
import com.dalleria.crypto.TokenSocket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class RSKSWCmp extends RSKSWShared
{
  CmpClient cmpClient;
  
  String host = null;
  int port = 0;
  int serviceType = 0;

  /**
   * Stays null until openChannel succeeds, so writeFrame and readFrame can only work after
   * issueInit or updateInit.
   */
  TokenSocket channel = null;
  
  /**
   * Set by issueInit to 1 for a re-certification and 2 otherwise, then passed to the native init.
   */
  int issueMode = 1;
  
  byte[] userCert = null;
  byte[] userKey = null;
  byte[] kmCert = null;
  byte[] kmKey = null;
  byte[] caKey = null;
  byte[] rootKey = null;
  
  /**
   * issueMain tests only the low four bits against CERT_NEW; updateFinal overwrites this with its
   * mode argument.
   */
  int certMode = RSKSWDefine.RSKSWConstCertMode_DEFAULT;
  
  /**
   * Only stores the endpoint and creates the client; no connection is made until an init method
   * runs.
   */
  public RSKSWCmp(Context ctx, String host, int port, int serviceType) {
    
    context = ctx;
    
    this.host = host;
    this.port = port;
    this.serviceType = serviceType;
    
    cmpClient = new CmpClient();
    RSKSWCertManager.getInstance(ctx);
  }
  
  public byte[] getmCaKey() {
    return caKey;
  }
  
  public byte[] getmKmCert() {
    return kmCert;
  }

  public byte[] getmKmKey() {
    return kmKey;
  }
  
  public byte[] getmRootKey() {
    return rootKey;
  }
  
  public byte[] getmKey() {
    return userKey;
  }

  public byte[] getmCert() {
    return userCert;
  }
  
  /**
   * Builds the CA data from the existing certificate and pin with prepareMessage; a null result
   * gives -8501. Null key or content are sent with length 0. Returns a negative native code, or
   * else the result of openChannel.
   */
  public int updateInit(RSKSWCertificate cert_signcert, byte[] pin, byte[] content) throws RSKSWException {
    
    byte[] cert_cert = cert_signcert.getCertData();
    byte[] cert_key = cert_signcert.getKeyData();
       
    byte[] caData = prepareMessage(cert_signcert, pin);
    if (caData == null) return -8501;
    
    int rc = KSNative.getInstance().cmpUpdateInit(caData, caData.length, cert_cert, cert_cert.length,
          cert_key,
          (cert_key != null) ? cert_key.length : 0,
          content, (content != null) ? content.length : 0,
          serviceType,
          256
        );
    
    if(rc < 0) return rc;
    
    return openChannel();
  }

  /**
   * The label is wrapped as a certificate so that prepareMessage can transform caData before the
   * native final step; each exception is turned into its error code.
   */
  public int issueFinal(byte[] caData, byte[] label, int no, String path) {
    
    RSKSWCertificate cert_signcert;
    try {
      cert_signcert = new RSKSWCertificate(label, null);
    } catch (RSKSWException e1) {
      RSKSWLog.printStackTrace(e1);
      return e1.errorCode;
    }
   
    try {
      caData = prepareMessage(cert_signcert, caData);
    } catch (RSKSWException e1) {
      RSKSWLog.printStackTrace(e1);
      return e1.errorCode;
    }
    
    int rc = KSNative.getInstance().cmpFinal(caData, caData.length, no, path);
    
    if(rc < 0) return rc;
    
    // A native result of 2 also fetches the km key. Any non-negative result then fetches the user
    // key and is returned unchanged.
    if(rc == 2) {
      try {
        kmKey = cmpClient.getKmKeyFromServer();
      } catch (RSKSWException e) {
        RSKSWLog.printStackTrace(e);
        return e.errorCode;
      }
    }
    
    try {
      userKey = cmpClient.getUserKeyFromServer();
    } catch (RSKSWException e) {
      return e.errorCode;
    }
    return rc;
  }

  /**
   * Works like issueFinal but passes 0 as the number to cmpFinal and never fetches a km key.
   */
  public int updateFinal(byte[] pin, RSKSWCertificate cert_signcert, int mode, String path) {
    certMode = mode;
    byte[] caData;
    try {
      caData = prepareMessage(cert_signcert, pin);
    } catch (RSKSWException e1) {
      RSKSWLog.printStackTrace(e1);
      return e1.errorCode;
    }
    if (caData == null) return -8501;

    int rc = KSNative.getInstance().cmpFinal(caData, caData.length, 0, path);
    if(rc < 0) return rc;

    try {
      userKey = cmpClient.getUserKeyFromServer();
    } catch (RSKSWException e) {
      return e.errorCode;
    }
    return rc;
  }

/**
 * Sends step 21 and reads reply 22. It then runs steps 0/1 for a new certificate or 9/10
 * otherwise, and finally sends 19 without reading a reply. Returns the first negative code. If the
 * km certificate fetch fails, the failure is only logged and kmCert may stay null; cmpSave handles
 * that case.
 */
public int issueMain() {
    
    int rc = __PKIMessage(21);
    if(rc < 0) return rc;
    
    rc = __dPKIMessage(22);
    if(rc < 0) return rc;
    
    if((certMode&0x0F) == RSKSWDefine.CERT_NEW) {
      rc = __PKIMessage(0);
      if(rc < 0) return rc;
      
      rc = __dPKIMessage(1);
      if(rc < 0) return rc;
    } else {
      rc = __PKIMessage(9);
      if(rc < 0) return rc;
      
      rc = __dPKIMessage(10);
      if(rc < 0) return rc;
    }
    
    rc = __PKIMessage(19);
    if(rc < 0) return rc;
    
    try {
      userCert = cmpClient.getUserCertFromServer();
    }
    catch (RSKSWException e) {
      return e.errorCode;
    }
    
    try {
      kmCert = cmpClient.getKmCertFromServer();
    }
    catch (RSKSWException e) {
      RSKSWLog.printStackTrace(e);
    }
    
    return 0;
   
  }

  /**
   * Same sequence as issueMain, but the middle step is always 7/8.
   */
  public int updateMain() {
    int rc = __PKIMessage(21);
    if(rc < 0) return rc;
    
    rc = __dPKIMessage(22);
    if(rc < 0) return rc;
    
    rc = __PKIMessage(7);
    if(rc < 0) return rc;

    rc = __dPKIMessage(8);
    if(rc < 0) return rc;

    rc = __PKIMessage(19);
    if(rc < 0) return rc;
    
    try {
      userCert = cmpClient.getUserCertFromServer();
    }
    catch (RSKSWException e) {
      return e.errorCode;
    }
    
    try {
      kmCert = cmpClient.getKmCertFromServer();
    }
    catch (RSKSWException e) {
      RSKSWLog.printStackTrace(e);
    }
    
    return 0;
 }

  public void testPinbio(String pin) {
    String label = "";
    String pinbioCert = KeyText.decode(label);
    String base64 = "";
    
    try {
      String user_pin = RSKSWUtils.encode(pin.getBytes(), 2);
      byte[] certPlain = RSKSWUtils.decode(pinbioCert, 2);
      byte[] result = prepareMessage(new RSKSWCertificate(certPlain, null), user_pin.getBytes());
      
      base64 = RSKSWUtils.encode(bioKey, 2);
      result = (user_pin+""+base64).getBytes();
      result = prepareMessage(new RSKSWCertificate(certPlain, null), result);
    }
    catch (RSKSWException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * A failure to read, including a rejected frame length, becomes -8714; otherwise the native
   * decoding result is returned as it is.
   */
  public int __dPKIMessage(int PKIStatus) {
    Hashtable<String, Object> parm = new Hashtable<String, Object>();
    
    byte[] pki_msg;
    try {
      pki_msg = readFrame();
    } catch (Exception e) {
      RSKSWLog.printStackTrace(e);
      return -8714;
    }
    
    int rc = KSNative.getInstance().cmp_dPKIMessage(pki_msg, pki_msg.length, PKIStatus);
    
    return rc;
  }
  
  /**
   * Native code fills a 6144-byte buffer and returns the used length; only that prefix is framed
   * and sent. For example, rc 300 gives a 300-byte payload and a 305-byte frame. Returns the
   * length, or -8715 if writing fails.
   */
  public int __PKIMessage(int PKIStatus) {
    int rc = 0;
    byte[] user_data = new byte[6144];
    Hashtable<String, Object> parm = new Hashtable<String, Object>();

    rc = KSNative.getInstance().cmp_PKIMessage(user_data, PKIStatus);
    if(rc < 0) return rc;
    
    try {
      byte[] user_msg = new byte[rc];
      System.arraycopy(user_data, 0, user_msg, 0, rc);

      writeFrame(user_msg);
    } catch (Exception e) {
      RSKSWLog.printStackTrace(e);
      return -8715;
    }
    return rc;
  }
  
  public String getCmpError() {
    return cmpClient.getCmpError();
  }
  
  /**
   * In bio-pin mode an empty or missing pinBioData gives -8073 and a false save gives -8051.
   * Otherwise the km pair is saved only when kmCert is non-null. An IOException maps to -8051;
   * success returns 0.
   */
  public int cmpSave() {
    
    int rc = 0;
    RSKSWCertManager certManager = RSKSWCertManager.getInstance(context);
    
    try { 
     
      if(IS_BIOCERT_MODE(pwdMode.getId()) == RSKSWConstCertPwdMode.BIOPIN.getId()) {
        if(pinBioData == null || pinBioData.length == 0)
          return -8073;
        
        if(!certManager.savePinBioCert(userCert, userKey, pinBioData))
          return -8051;
      } else {
        
        if(kmCert != null)
          certManager.saveCert(userCert, userKey, kmCert, kmKey);
        else
          certManager.saveCert(userCert, userKey);
      }
    }
    catch (RSKSWException e) {
      RSKSWLog.printStackTrace(e);
      rc = e.errorCode;
    } catch (IOException e) {
      RSKSWLog.printStackTrace(e);
      rc = -8051;
    }
    
    return rc;
  }
  
  /**
   * A null pin or content is passed with length 0; the channel opens only after the native init
   * succeeds.
   */
  public int issueInit(String keyvh, String keyid, byte[] pin, byte[] content, boolean is_recert) {
    issueMode = (is_recert) ? 1 : 2; 
     
    int rc = KSNative.getInstance().cmpIssueInit(
                  keyvh,
                  keyid,
                  serviceType,
                  pin, (pin != null) ? pin.length : 0,
                  content, (content != null) ? content.length : 0,
                  256,
                  issueMode
                );
    if(rc < 0) return rc;
    
    return openChannel();
  }

  /**
   * Native code writes the message into a 1024-byte buffer. trim drops the leading and trailing
   * characters at or below space, including NULs decoded from unused zero bytes. Returns null if
   * the charset is unsupported.
   */
  public String cmpErrMsg() {
    byte[] err_msg = new byte[1024];
    
    KSNative.getInstance().cmpGetErrMsg(err_msg);
    
    try {
      return (new String(err_msg, AlertDialogHelper.decode(""))).trim();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  // Frame: 4-byte big-endian length (payload + 1), one flag byte, then the payload
  private void writeFrame(byte[] message) throws RSKSWException, IOException {
    // The length counts the flag byte, so a 300-byte message gives 301 = 0x12D and the header 00
    // 00 01 2D 00.
    int message_len = message.length+1;
    byte[] out_len = new byte[5];
    byte[] msg = new byte[message.length+5];
    
    // Types 200 and 400 pass. Any other type must pass CmpClient's check, or an exception is
    // thrown before anything is written.
    switch(serviceType) {
    case 200:
    case 400:
      break;
    default:
      if (!CmpClient.IS_SIGNKOREA(serviceType))
        throw new RSKSWException(AlertDialogHelper.decode("")+serviceType);
      break;
    }

    out_len[0] = (byte)((message_len >>> 24) & 0xFF);
    out_len[1] = (byte)((message_len >>> 16) & 0xFF);
    out_len[2] = (byte)((message_len >>> 8) & 0xFF);
    out_len[3] = (byte)((message_len) & 0xFF);
    out_len[4] = 0;

    System.arraycopy(out_len, 0, msg, 0, 5);
    System.arraycopy(message, 0, msg, 5, message.length);
    
    channel.write(msg);
  }

  /**
   * Reads the five-byte header, takes the big-endian length from the first four bytes and ignores
   * the flag byte. It then reads length minus one payload bytes: 00 00 01 2D reads 300 bytes, and
   * a length of 1 gives an empty array.
   */
  private byte[] readFrame() throws RSKSWException, IOException {
    
    byte[] in_len = new byte[5];
    int message_len = 0;

    channel.readFully(in_len);
    
    // The masks discard the sign extension of negative bytes, so each byte fills only its own
    // eight bits.
    message_len = ((in_len[0] << 24) & 0xFF000000);
    message_len += ((in_len[1] << 16) & 0xFF0000);
    message_len += ((in_len[2] << 8) & 0xFF00);
    message_len += (in_len[3] & 0xFF);
    
    // Lengths below 1 or above 32768 are rejected before allocation, which bounds the payload
    // array.
    if (message_len < 1 || message_len > 32768) 
      throw new RSKSWException(KeyText.decode("")+message_len);

    byte[] inMessage = new byte[message_len-1];
    channel.readFully(inMessage);
    
    return inMessage; 
  }

  /**
   * Replaces channel with a new connection; a connect failure returns -8714, the same code as a
   * read failure.
   */
  private int openChannel() {
    try {
      channel = new TokenSocket(host, port);
    }
    catch (RSKSWException e0) {
      RSKSWLog.printStackTrace(e0);
      return -8714;
    }
    return 0;
  }
}
