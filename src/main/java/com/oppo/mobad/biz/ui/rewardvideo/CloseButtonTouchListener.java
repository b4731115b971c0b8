/*
 * Writes where a touch goes down and lifts into the creative's touchPoints array, which the volume
 * button's touch listener also writes, so each new gesture overwrites earlier values; events are
 * never consumed.
 */
package com.oppo.mobad.biz.ui.rewardvideo;

import android.view.MotionEvent;
import android.view.View;

final class CloseButtonTouchListener implements View.OnTouchListener {

    /**
     * Its touchPoints array must hold at least four entries.
     */
    final BaseRewardVideoCreative creative;

    CloseButtonTouchListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    /**
     * ACTION_DOWN and ACTION_UP fill touchPoints as [downX, downY,
     * upX, upY], truncated view-relative positions. Returning false leaves the event to click
     * handling.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    creative.touchPoints[0] = (int) event.getX();
                    creative.touchPoints[1] = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // An UP without a recorded DOWN on this view keeps the older down values
                    // beside the new up point.
                    creative.touchPoints[2] = (int) event.getX();
                    creative.touchPoints[3] = (int) event.getY();
                    break;
            }
            return false;
        }
        // Move, cancel and other actions are not recorded.
        return false;
    }

}
