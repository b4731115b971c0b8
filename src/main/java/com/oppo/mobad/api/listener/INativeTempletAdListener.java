package com.oppo.mobad.api.listener;

import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.List;

/**
 * App callbacks of a native template ad. NONE does nothing, so the core never has to check for null.
 */
public interface INativeTempletAdListener {
  INativeTempletAdListener NONE = new INativeTempletAdListener() {
    @Override
    public void onAdSuccess(List<INativeTempletAdView> list) {
    }

    @Override
    public void onAdFailed(NativeAdError nativeAdError) {
    }
  };

  /**
   * One view per ad item; the app adds them to its layout.
   */
  void onAdSuccess(List<INativeTempletAdView> list);

  void onAdFailed(NativeAdError nativeAdError);
}
