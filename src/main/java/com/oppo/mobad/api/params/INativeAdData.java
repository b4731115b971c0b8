package com.oppo.mobad.api.params;

import android.view.View;

import java.util.List;

/**
 * One native ad: its texts and files for the app to render. The app calls onAdShow when the ad is
 * on screen and onAdClick when the user clicks it; both are reported and the click runs the ad's
 * action.
 */
public interface INativeAdData {
  String getTitle();

  String getDesc();

  List<INativeAdFile> getIconFiles();

  List<INativeAdFile> getImgFiles();

  void onAdShow(View view);

  void onAdClick(View view);
}
