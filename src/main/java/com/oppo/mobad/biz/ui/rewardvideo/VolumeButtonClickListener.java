package com.oppo.mobad.biz.ui.rewardvideo;

import android.view.View;

import com.oppo.cmn.base.res.asset.AssetUtils;

/**
 * 音量按钮的click事件监听
 */

final class VolumeButtonClickListener implements View.OnClickListener {
    final BaseRewardVideoCreative creative;

    VolumeButtonClickListener(BaseRewardVideoCreative c) {
        creative = c;
    }

    /**
     * Flips soundOn, applies the matching volume and icon, then always reports the new state along
     * with the last recorded touch points. setSoundOn skips this report.
     */
    public final void onClick(View view) {
        creative.soundOn = !creative.soundOn;
        if (creative.soundOn) {
            creative.player.setVolume(1.0F);
            creative.volumeButton.setImageDrawable(AssetUtils.getDrawable(creative.context, BaseRewardVideoCreative.VOLUME_ON_IMAGE));
            creative.soundOn = true;
        } else {
            creative.player.setVolume(0.0F);
            creative.volumeButton.setImageDrawable(AssetUtils.getDrawable(creative.context, BaseRewardVideoCreative.VOLUME_OFF_IMAGE));
            creative.soundOn = false;
        }
        creative.adListener.onVolumeClick(creative.volumeButton, creative.touchPoints, creative.adItem, creative.materialFile, creative.player.getCurrentPosition(), creative.soundOn);
    }
}
