package com.oppo.mobad.api.listener;

/**
 * App callbacks of a banner ad. NONE does nothing, so the core never has to check for null.
 */
public interface IBannerAdListener {
  IBannerAdListener NONE = new IBannerAdListener() {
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
