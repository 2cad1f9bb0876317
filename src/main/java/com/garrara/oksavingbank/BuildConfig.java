package com.garrara.oksavingbank;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garrara.oksavingbank";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.7.17";
  public static final int VERSION_CODE = 135;
  public static final long TIMESTAMP = 1722243874794L;
}
