/*
 * Constants for server addresses and ports and for the four sign types.
 */
package com.dalleria.cert;

/**
 * Server configuration constants for CRL, verification, and encryption servers
 */
public interface ServerConfig {
  public static final byte SignMsg = 16;
  public static final String encSvrIP = "";
  public static final String crlSvrIP = "";
  public static final int encSvrPort = 9600;
  public static final int crlSvrPort = 9500;
  public static final int verifySvrPort = 9000;
  public static final String verifySvrIP = "";
  /**
   * Sign types 1 through 4 match the branches SignHandler uses to choose the signing call.
   */
  public static final int TYPE_KOSCOM_SIGN = 1;
  public static final int TYPE_KOSCOM_SIGN_BRIEF = 2;
  public static final int TYPE_CMS_SIGN = 3;
  public static final int TYPE_BRIEF_SIGN = 4;
  public static final String RAIP = "";
  public static final int RAPort = 19610;
  /**
   * Both relay ports share the value 9500 with crlSvrPort.
   */
  public static final int relaySvrPort1 = 9500;
  public static final int relaySvrPort2 = 9500;
  public static final String relaySvrIP1 = "";
  public static final String relaySvrIP2 = "";
}
