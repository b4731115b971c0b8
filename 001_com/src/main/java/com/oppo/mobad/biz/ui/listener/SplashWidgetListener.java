package com.oppo.mobad.biz.ui.listener;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * What the splash view reports to the splash ad, on the main thread. A touch array holds down x,
 * down y, up x, up y in pixels relative to the touched view.
 */
public interface SplashWidgetListener {

    void onAdShow(View view, AdItemData adItemData);

    void onAdClick(View view, int[] touchPositions, AdItemData adItemData);

    /**
     * Closed by the user (the skip button).
     */
    void onAdClose(View view, int[] touchPositions, AdItemData adItemData);

    /**
     * Ended by itself (countdown over, video finished, or after a click).
     */
    void onAdDismissed(AdItemData adItemData);

    void onAdError(String errMsg);
}
