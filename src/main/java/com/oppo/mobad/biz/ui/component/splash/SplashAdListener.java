package com.oppo.mobad.biz.ui.component.splash;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * Events of a splash creative, sent on the main thread. A touch array holds down x, down y, up x,
 * up y in pixels relative to the touched view.
 */
public interface SplashAdListener {

    /**
     * The creative is on screen with its content bound.
     */
    void onAdShow(View view, AdItemData adItemData);

    void onAdClick(View view, int[] touchPositions, AdItemData adItemData);

    /**
     * The skip button was tapped.
     */
    void onSkipClick(View view, int[] touchPositions, AdItemData adItemData);

    /**
     * The ad ended by itself: countdown over, video finished, or the delay after a click passed.
     */
    void onAdDismiss(AdItemData adItemData);

    void onAdError(String errMsg);
}
