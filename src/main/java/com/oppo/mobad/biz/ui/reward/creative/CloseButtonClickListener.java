/*
 * A tap on the close button is forwarded only once enough playback has elapsed and the close text
 * has actually been displayed. Earlier taps are ignored.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {

    final BaseRewardVideoCreative creative;

    CloseButtonClickListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    public final void onClick(View v) {
        if (creative.canShowCloseText() && creative.closeTextShown) {
            creative.listener.onCloseClick(creative.closeButton, creative.touchCoordinates, creative.adItem, creative.materialFile, creative.player.getCurrentPosition());
        }
    }
}
