package com.garbevia.bestring;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.garbevia.bestring.development";
  public static final String FLAVOR = "development";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "6.1.60-542";
  public static final int VERSION_CODE = 542;
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
