package com.oppo.mobad.biz.ui.callback;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * What a banner view reports to its ad, on the main thread. A touch array holds down x, down y,
 * up x, up y in pixels relative to the touched view.
 */
public interface BannerAdInteraction {

    void onAdShow(View view, AdItemData adItemData);

    void onAdClick(View view, int[] touchPoints, AdItemData adItemData);

    /**
     * The close control was tapped.
     */
    void onAdClose(View view, int[] touchPoints, AdItemData adItemData);
}
