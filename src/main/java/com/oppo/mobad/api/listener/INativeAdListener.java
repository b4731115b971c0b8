package com.oppo.mobad.api.listener;

import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.List;

/**
 * App callbacks of a native ad. NONE does nothing, so the core never has to check for null.
 */
public interface INativeAdListener {
  INativeAdListener NONE = new INativeAdListener() {
    @Override
    public void onAdSuccess(List<INativeAdData> list) {
    }

    @Override
    public void onAdFailed(NativeAdError nativeAdError) {
    }
  };

  /**
   * One entry per ad item; the app renders them itself.
   */
  void onAdSuccess(List<INativeAdData> list);

  void onAdFailed(NativeAdError nativeAdError);
}
