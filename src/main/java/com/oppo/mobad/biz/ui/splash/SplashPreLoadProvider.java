package com.oppo.mobad.biz.ui.splash;

import android.widget.RelativeLayout;

/**
 * Gives the page shown while the splash ad loads: an empty top area over the bottom area.
 */
public interface SplashPreLoadProvider {

    RelativeLayout getLayout();
}
