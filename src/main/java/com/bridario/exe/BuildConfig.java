package com.bridario.exe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridario.aden";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aden";
  public static final int VERSION_CODE = 2140000000;
  public static final String VERSION_NAME = "2.14.0";
  // Field from product flavor: aden
  public static final String TenantStyle = "aden";
}
