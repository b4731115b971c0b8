/*
 * Handles taps on the close button: a close with the recorded touch points and playback position
 * is reported only after the minimum wait has passed and the close label has been drawn.
 */
package com.oppo.mobad.biz.ui.rewardvideo;

import android.view.View;

/**
 * close按钮的click事件监听
 */

final class CloseButtonClickListener implements View.OnClickListener {
    final BaseRewardVideoCreative creative;

    CloseButtonClickListener(BaseRewardVideoCreative c) {
        creative = c;
    }

    public final void onClick(View view) {
        if (creative.canShowCloseText() && creative.closeTextShown) {
            creative.adListener.onCloseClick(creative.closeButton, creative.touchPoints, creative.adItem, creative.materialFile, creative.player.getCurrentPosition());
        }
    }
}
