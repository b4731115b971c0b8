package com.oppo.mobad.api.params;

import android.view.View;

/**
 * One native template ad: a ready view the app adds to its layout.
 */
public interface INativeTempletAdView {
  View getAdView();

  void destroy();
}
