/*
 * Public banner wrapper that hands every call, unchanged, to the core banner object built in its
 * constructor from the SDK version code, the app's activity and the position id.
 */
package com.oppo.mobad.api.impl.ad;

import android.app.Activity;
import android.view.View;

import com.oppo.mobad.api.ad.IBannerAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.IBannerAdListener;

public class BannerAdImpl {
  private static final String TAG = "BannerAdImpl";
  private IBannerAd mBannerAd;

  public BannerAdImpl(Activity appActivity, String adPosId) {
    // The core class shares this wrapper's simple name, so it is written with its full package.
    this.mBannerAd = new com.oppo.mobad.ad.base.BannerAdImpl(Utils.getSdkVerCode(), appActivity, adPosId);
  }

  public void setAdListener(IBannerAdListener listener) {
    this.mBannerAd.setAdListener(listener);
  }

  /**
   * The view to add to the app's layout; the ad shows in it once loaded.
   */
  public View getAdView() {
    return this.mBannerAd.getAdView();
  }

  public void loadAd() {
    this.mBannerAd.loadAd();
  }

  public void destroyAd() {
    this.mBannerAd.destroyAd();
  }
}
