package com.galdetia.commonlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galdetia.commonlib";
  public static final String BUILD_TYPE = "release";
  public static final String FILE_DOMAIN = "https://files.example";
  public static final int APP_MODE = 0;
  public static final String API_KEY = "YOUR_API_KEY";
  public static final String WS = "ws://app.example:2346/";
  public static final String HOST = "https://app.example";
}
