/*
 * Holds fixed build settings for the app: debug, HTTP logging and crash-report switches, the
 * application id, build type, channel, version code and name, and the server host with its base
 * URL.
 */
package com.tordanix.msite;

public final class AppConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.tordanix.msite";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "AnZhi";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";

  public static final String SERVER_HOST = "m.shop.example";
  public static final String SERVER_URL = "http://m.shop.example";

  public static final boolean ENABLE_HTTP_LOG = false;

  public static final boolean ENABLE_CRASH_REPORT = false;
}
