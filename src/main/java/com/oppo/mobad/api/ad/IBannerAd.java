package com.oppo.mobad.api.ad;

import android.view.View;

import com.oppo.mobad.api.listener.IBannerAdListener;

/**
 * Implemented by the core banner class that the public wrapper delegates to.
 */
public interface IBannerAd {
  void setAdListener(IBannerAdListener listener);

  /**
   * The banner view the app adds to its layout; the loaded ad shows in it.
   */
  View getAdView();

  void loadAd();

  void destroyAd();
}
