package com.oppo.mobad.api.listener;

/**
 * App callbacks of a splash ad. NONE does nothing, so the core never has to check for null.
 */
public interface ISplashAdListener {
  ISplashAdListener NONE = new ISplashAdListener() {
    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdFailed(String errMsg) {
    }
  };

  void onAdShow();

  void onAdClick();

  void onAdDismissed();

  /**
   * errMsg reads "code=..,msg=..".
   */
  void onAdFailed(String errMsg);
}
