/*
 * Holds static final literal constants, which javac copies into every class that reads them, so
 * any edit needs those classes recompiled.
 */
package com.dalleria.oms;

public final class BuildInfo {
    public static final String VERSION_NAME = "2.0.28.10400";
    public static final int VERSION_CODE = 1;
    public static final boolean IS_DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String DEFAULT_ASSETS_DIR = "defaultAssets";
    public static final String PACKAGE_NAME = "com.dalleria.oms";
}
