/*
 * Flips the volume flag, shows the matching on or off image and reports the new state through
 * onVolumeClick, with the touch coordinates and player position.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.view.View;

import com.oppo.cmn.base.res.asset.AssetUtils;

final class VolumeButtonClickListener implements View.OnClickListener {

    final BaseRewardVideoCreative creative;

    VolumeButtonClickListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    public final void onClick(View v) {
        // The flag is flipped first, so both the image chosen and the value sent to the listener
        // are the new state. The assignments inside the branches leave it unchanged.
        creative.volumeOn = !creative.volumeOn;
        if (creative.volumeOn) {
            creative.volumeView.setImageDrawable(AssetUtils.getDrawable(creative.context, BaseRewardVideoCreative.VOLUME_ON_IMAGE_FILE));
            creative.volumeOn = true;
        } else {
            creative.volumeView.setImageDrawable(AssetUtils.getDrawable(creative.context, BaseRewardVideoCreative.VOLUME_OFF_IMAGE_FILE));
            creative.volumeOn = false;
        }
        creative.listener.onVolumeClick(creative.volumeView, creative.touchCoordinates, creative.adItem, creative.materialFile, creative.player.getCurrentPosition(), creative.volumeOn);
    }

}
