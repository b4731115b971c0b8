package com.oppo.mobad.biz.ui.view.interstitial;

import com.oppo.mobad.biz.ui.data.AdData;

/**
 * The interstitial shown over an activity. All calls on the main thread.
 */
public interface InterstitialView {

    /**
     * Shows the first item of adData over the activity.
     */
    void show(AdData adData);

    /**
     * Closes the interstitial and frees its image; safe to call twice.
     */
    void destroy();
}
