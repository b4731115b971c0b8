package com.oppo.mobad.biz.ui.event.action;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * Clicks of an AbstractBannerView: the primary click is a click on the ad, the secondary one a
 * click on its close button. A touch array holds down x, down y, up x, up y.
 */
public interface ActionListener {

    void onPrimaryClick(View view, int[] touchPoints, AdItemData adItemData);

    void onSecondaryClick(View view, int[] touchPoints, AdItemData adItemData);
}
