/*
 * Public native template-ad facade: the constructor passes the SDK version code, placement id,
 * requested NativeAdSize and listener to NativeTempletAdCore, and loadAd and destroyAd forward to
 * it. Size and listener cannot change after construction, because no setter exists.
 */
package com.oppo.mobad.api.impl.ad;

import android.content.Context;

import com.oppo.mobad.api.ad.INativeTempletAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.api.params.NativeAdSize;
import com.oppo.mobad.ad.base.NativeTempletAdCore;

public class NativeTempletAdImpl {
  private static final String TAG = "NativeTempletAdImpl";
  private INativeTempletAd mINativeTempletAd;

  public NativeTempletAdImpl(Context appContext, String adPosId, NativeAdSize nativeAdSize, INativeTempletAdListener listener) {
    this.mINativeTempletAd = new NativeTempletAdCore(Utils.getSdkVerCode(), appContext, adPosId, nativeAdSize, listener);
  }

  public void loadAd(NativeAdParams params) {
    this.mINativeTempletAd.loadAd(params);
  }

  public void destroyAd() {
    this.mINativeTempletAd.destroyAd();
  }
}
