package com.oppo.mobad.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oppo.mobad.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 301;
  public static final String VERSION_NAME = "oppo_mobad_api_v301_2018_12_07_release";
  public static final int SDK_VER_CODE = 301;
  public static final String SDK_VER_NAME = "oppo_mobad_api_v301_2018_12_07_release";
}
