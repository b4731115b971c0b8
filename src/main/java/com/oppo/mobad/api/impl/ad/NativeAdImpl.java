/*
 * Public native-ad facade that creates a NativeAdCore tagged with the SDK version code and
 * forwards load and destroy to it. The listener is fixed at construction, since no setter exists.
 */
package com.oppo.mobad.api.impl.ad;

import android.content.Context;

import com.oppo.mobad.api.ad.INativeAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.ad.base.NativeAdCore;

public class NativeAdImpl {
  private static final String TAG = "NativeAdImpl";
  private INativeAd mINativeAd;

  public NativeAdImpl(Context appContext, String adPosId, INativeAdListener listener) {
    this.mINativeAd = new NativeAdCore(Utils.getSdkVerCode(), appContext, adPosId, listener);
  }

  /**
   * Same as the first constructor, but also passes a load timeout in milliseconds through to the
   * core.
   */
  public NativeAdImpl(Context appContext, String adPosId, int timeoutMs, INativeAdListener listener) {
    this.mINativeAd = new NativeAdCore(Utils.getSdkVerCode(), appContext, adPosId, timeoutMs, listener);
  }

  public void loadAd(NativeAdParams params) {
    this.mINativeAd.loadAd(params);
  }

  public void destroyAd() {
    this.mINativeAd.destroyAd();
  }
}
