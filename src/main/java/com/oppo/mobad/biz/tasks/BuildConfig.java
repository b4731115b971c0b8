package com.oppo.mobad.biz.tasks;

/**
 * Automatic generated BuildConfig
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oppo.mobad.biz.tasks";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "1.0.7";

  public static final String FETCH_AD_URL = "https://uapi.adservice.example/union/ads/v1/show";
  public static final String FETCH_PKG_CHANNEL_URL = "https://adx.adservice.example/cpd/thdpkg";
  public static final int SDK_VER_CODE = 107;
  public static final String SDK_VER_NAME = "1.0.7";
}
