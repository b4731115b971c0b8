package com.oppo.mobad.api.listener;

/**
 * App callbacks of a reward video ad, all on the main thread. NONE does nothing, so the core never
 * has to check for null.
 */
public interface IRewardVideoAdListener {
  IRewardVideoAdListener NONE = new IRewardVideoAdListener() {
    @Override
    public void onAdSuccess() {
    }

    @Override
    public void onAdFailed(String errMsg) {
    }

    @Override
    public void onAdClick(long position) {
    }

    @Override
    public void onVideoPlayStart() {
    }

    @Override
    public void onVideoPlayComplete() {
    }

    @Override
    public void onVideoPlayError(String errMsg) {
    }

    @Override
    public void onVideoPlayClose(long position) {
    }

    @Override
    public void onLandingPageOpen() {
    }

    @Override
    public void onLandingPageClose() {
    }

    @Override
    public void onReward(Object... data) {
    }
  };

  void onAdSuccess();

  /**
   * errMsg reads "code=..,msg=..".
   */
  void onAdFailed(String errMsg);

  /**
   * position is the play position in ms when the video was clicked.
   */
  void onAdClick(long position);

  void onVideoPlayStart();

  void onVideoPlayComplete();

  void onVideoPlayError(String errMsg);

  void onVideoPlayClose(long position);

  void onLandingPageOpen();

  void onLandingPageClose();

  /**
   * No data for reward scene 1 (play complete); the package name for scenes 2 (installed) and 3
   * (launched).
   */
  void onReward(Object... data);
}
