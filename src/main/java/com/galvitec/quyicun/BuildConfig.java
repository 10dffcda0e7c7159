package com.galvitec.quyicun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvitec.quyicun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "官网";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.0.3";
  public static final boolean LOG_DEBUG = false;
}
