/*
 * Forwards a tap on the action button to onCreativeClick, with the last recorded touch
 * coordinates, the ad data and the player position in milliseconds.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.view.View;

final class ClickButtonClickListener implements View.OnClickListener {

    final BaseRewardVideoCreative creative;

    ClickButtonClickListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    public final void onClick(View v) {
        creative.listener.onCreativeClick(creative.clickButton, creative.touchCoordinates, creative.adItem, creative.materialFile, creative.player.getCurrentPosition());
    }

}
