package com.oppo.mobad.biz.ui.rewardvideo;

import android.view.MotionEvent;
import android.view.View;

final class VolumeButtonTouchListener implements View.OnTouchListener {

    final BaseRewardVideoCreative creative;

    VolumeButtonTouchListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    /**
     * Writes into the touchPoints array shared with the other buttons, as [downX, downY, upX,
     * upY]. Other actions are ignored, and returning false lets onClick still fire.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    creative.touchPoints[0] = (int) event.getX();
                    creative.touchPoints[1] = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    creative.touchPoints[2] = (int) event.getX();
                    creative.touchPoints[3] = (int) event.getY();
                    break;
            }
            return false;
        }
        return false;
    }

}
