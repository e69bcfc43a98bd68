package com.vellazo.feature.contest_details;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.vellazo.feature.contest_details";
  public static final String SDK_VERSION = "6.6.2";
}
