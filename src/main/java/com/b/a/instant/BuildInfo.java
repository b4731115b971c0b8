package com.b.a.instant;

/**
 * Build constants; version matches the string returned by InstantSdk.getVersion.
 */
public final class BuildInfo {
    private static boolean debug = false;
    private static String routerPackage = "com.nearme.instant.router";
    private static String buildType = "release";
    private static String flavor = "";
    private static int versionCode = 1;
    private static String versionName = "1.0";
    private static int buildNumber = 114;
    private static String version = "1.1.4_2fc3a19_180807";

    /**
     * Package of the router app that answers instant requests through its content provider.
     */
    public static String getRouterPackage() {
        return routerPackage;
    }
}
