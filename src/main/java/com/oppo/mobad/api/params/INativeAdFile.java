package com.oppo.mobad.api.params;

/**
 * One material file (image or icon) of a native ad.
 */
public interface INativeAdFile {
  String getUrl();

  String getMd5();
}
