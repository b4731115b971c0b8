package com.oppo.mobad.biz.ui.view.splash;

import com.oppo.mobad.biz.ui.data.AdData;

/**
 * The splash shown over an activity: the preload page while the ad loads, then the ad. All calls
 * on the main thread.
 */
public interface ISplashView {

    void showPreloadPage();

    /**
     * Shows the creative for the first item's first material in place of the preload page.
     */
    void showAd(AdData adData);

    /**
     * Removes whatever is shown and releases the creative; safe to call twice.
     */
    void destroy();
}
