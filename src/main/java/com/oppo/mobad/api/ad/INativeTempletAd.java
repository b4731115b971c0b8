package com.oppo.mobad.api.ad;

import com.oppo.mobad.api.params.NativeAdParams;

/**
 * Implemented by the core native template class that the public wrapper delegates to.
 */
public interface INativeTempletAd {
  void loadAd(NativeAdParams params);

  void destroyAd();
}
