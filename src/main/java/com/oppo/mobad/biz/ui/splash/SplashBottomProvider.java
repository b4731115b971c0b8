package com.oppo.mobad.biz.ui.splash;

import android.view.View;

/**
 * Gives the bottom area shown under the splash: the app's icon, title and description.
 */
public interface SplashBottomProvider {

    View getView();
}
