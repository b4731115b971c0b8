package com.oppo.mobad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.oppo.mobad";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "oppo_mobad_v301_2018_12_07_release";
    public static final boolean OPEN_FILE_LOG = false;
    public static final int VERSION_CODE = 301;
    public static final int PROTO_API_VER_CODE = 108;
    public static final int SDK_VER_CODE = 301;
    public static final String SDK_VER_NAME = "oppo_mobad_v301_2018_12_07_release";
}
