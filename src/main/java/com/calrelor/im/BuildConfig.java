package com.calrelor.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrelor.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "calrelor";
  public static final int VERSION_CODE = 12700;
  public static final String VERSION_NAME = "1.27";
  public static final String env = "release/1.27@production";
  public static final String BUILD_DATE = "Sep 5, 2025 6:52:46 PM";
  public static final String GIT_REVISION = "a96fdc86";
}
