package com.jalbevex.busustudy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalbevex.busustudy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.08";
  public static final int VERSION_CODE = 22;
}
