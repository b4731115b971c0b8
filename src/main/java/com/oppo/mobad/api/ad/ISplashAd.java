package com.oppo.mobad.api.ad;

/**
 * Implemented by the core splash class that the public wrapper delegates to.
 */
public interface ISplashAd {
  void destroyAd();
}
