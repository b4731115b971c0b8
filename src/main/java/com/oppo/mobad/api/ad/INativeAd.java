package com.oppo.mobad.api.ad;

import com.oppo.mobad.api.params.NativeAdParams;

/**
 * Implemented by the core native class that the public wrapper delegates to.
 */
public interface INativeAd {
  void loadAd(NativeAdParams params);

  void destroyAd();
}
