/*
 * Public reward-video facade that builds the core reward-video object with the SDK version code
 * and forwards load, show, readiness, reward-scene and destroy calls to it. isReady exposes the
 * core's readiness state, which callers can check before showAd.
 */
package com.oppo.mobad.api.impl.ad;

import android.content.Context;

import com.oppo.mobad.api.ad.IRewardVideoAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAdImpl {
  private static final String TAG = "RewardVideoAdImpl";
  private IRewardVideoAd mIRewardVideoAd;

  public RewardVideoAdImpl(Context appContext, String adPosId, IRewardVideoAdListener listener) {
    this.mIRewardVideoAd = new com.oppo.mobad.ad.base.RewardVideoAdImpl(Utils.getSdkVerCode(), appContext, adPosId, listener);
  }

  public void loadAd(RewardVideoAdParams params) {
    // A null params is replaced with a Builder default, so the core never receives null.
    if(null == params) {
      params = (new RewardVideoAdParams.Builder()).build();
    }

    this.mIRewardVideoAd.loadAd(params);
  }

  public void showAd() {
    this.mIRewardVideoAd.showAd();
  }

  public void destroyAd() {
    this.mIRewardVideoAd.destroyAd();
  }

  public int getRewardScene() {
    return this.mIRewardVideoAd.getRewardScene();
  }

  public boolean isReady() {
    return this.mIRewardVideoAd.isReady();
  }
}
