package de.zenletra.appframework.dev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oscard.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_os_card";
  public static final int VERSION_CODE = 473;
  public static final String VERSION_NAME = "4.3.3";
}
