package com.oppo.mobad.api.ad;

import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Implemented by the core interstitial class that the public wrapper delegates to.
 */
public interface IInterstitialAd {
  void setAdListener(IInterstitialAdListener listener);

  void loadAd();

  void showAd();

  void showAdAsPopupWindow();

  void closeAdPopupWindow();

  void destroyAd();
}
