package com.oppo.mobad.api.params;

/**
 * Failure of a native or native template ad: the SDK's result code and its message.
 */
public final class NativeAdError {
  public final int code;
  public final String msg;

  public NativeAdError(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  @Override
  public String toString() {
    return "NativeAdError{code=" + code + ", msg='" + msg + "'}";
  }
}
