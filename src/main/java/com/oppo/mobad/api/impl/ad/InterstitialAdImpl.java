/*
 * Public interstitial-ad facade: the constructor builds the core interstitial object with the SDK
 * version code from Utils, and every method forwards to it unchanged. Methods cover setting a
 * listener, loading, showing normally or as a popup window, closing that popup and destroying. The
 * facade checks nothing itself, so any ordering rules live in the core.
 */
package com.oppo.mobad.api.impl.ad;

import android.app.Activity;

import com.oppo.mobad.api.ad.IInterstitialAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAdImpl {
  private static final String TAG = "InterstitialAdImpl";
  private IInterstitialAd mInterstitialAd;

  public InterstitialAdImpl(Activity appActivity, String placementId) {
    this.mInterstitialAd = new com.oppo.mobad.ad.base.InterstitialAdImpl(Utils.getSdkVerCode(), appActivity, placementId);
  }

  public void setAdListener(IInterstitialAdListener listener) {
    this.mInterstitialAd.setAdListener(listener);
  }

  public void loadAd() {
    this.mInterstitialAd.loadAd();
  }

  public void showAd() {
    this.mInterstitialAd.showAd();
  }

  public void showAsPopupWindow() {
    this.mInterstitialAd.showAdAsPopupWindow();
  }

  public void closePopupWindow() {
    this.mInterstitialAd.closeAdPopupWindow();
  }

  public void destroyAd() {
    this.mInterstitialAd.destroyAd();
  }
}
