/*
 * Contract for a reward-video ad that is loaded, checked for readiness, shown and destroyed.
 */
package com.oppo.mobad.api.ad;

import com.oppo.mobad.api.params.RewardVideoAdParams;

public interface IRewardVideoAd {
  void destroyAd();

  int getRewardScene();

  boolean isReady();

  void loadAd(RewardVideoAdParams params);

  void showAd();
}
