/*
 * Public splash-ad facade: the listener, SplashAdParams and everything else go to
 * InterSplashAdImpl at construction, and afterwards only destroyAd is exposed, forwarded to the
 * core.
 */
package com.oppo.mobad.api.impl.ad;

import android.app.Activity;

import com.oppo.mobad.api.ad.ISplashAd;
import com.oppo.mobad.api.impl.utils.Utils;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.ad.base.InterSplashAdImpl;

public class SplashAdImpl {
  private ISplashAd mISplashAd;

  public SplashAdImpl(Activity activity, String adPosId, ISplashAdListener listener, SplashAdParams params) {
    this.mISplashAd = new InterSplashAdImpl(Utils.getSdkVerCode(), activity, adPosId, listener, params);
  }

  public void destroyAd() {
    this.mISplashAd.destroyAd();
  }
}
