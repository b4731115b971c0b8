/*
 * Hardcoded SDK version name and code, matching the BuildConfig SDK constants.
 */
package com.oppo.mobad.api.impl.utils;

public final class Utils {
  public static String getSdkVerName() {
    return "oppo_mobad_api_v301_2018_12_07_release";
  }

  public static int getSdkVerCode() {
    return 301;
  }
}
