package com.oppo.mobad.api.listener;

/**
 * App callbacks of an interstitial ad. NONE does nothing, so the core never has to check for null.
 */
public interface IInterstitialAdListener {
  IInterstitialAdListener NONE = new IInterstitialAdListener() {
    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdFailed(String errMsg) {
    }
  };

  void onAdReady();

  void onAdShow();

  void onAdClick();

  void onAdClose();

  /**
   * errMsg reads "code=..,msg=..".
   */
  void onAdFailed(String errMsg);
}
