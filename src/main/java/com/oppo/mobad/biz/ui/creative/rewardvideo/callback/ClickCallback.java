package com.oppo.mobad.biz.ui.creative.rewardvideo.callback;

import android.view.View;

/**
 * A click on a part of the reward video creative other than its own buttons.
 */
public interface ClickCallback {

    /**
     * @param poi down x, down y, up x, up y
     */
    void onAdClick(View view, int[] poi);
}
