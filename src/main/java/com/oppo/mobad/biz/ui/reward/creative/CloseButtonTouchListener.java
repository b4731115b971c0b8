/*
 * Stores the close button's press position, 0 being ACTION_DOWN, into touchCoordinates[0..1] and
 * its release position, 1 being ACTION_UP, into [2..3]. This array is shared with the other
 * buttons. Returning false keeps the click listener firing.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.view.MotionEvent;
import android.view.View;

final class CloseButtonTouchListener implements View.OnTouchListener {

    final BaseRewardVideoCreative creative;

    CloseButtonTouchListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (0 == event.getAction() || 1 == event.getAction()) {
            switch (event.getAction()) {
                case 0:
                    creative.touchCoordinates[0] = (int) event.getX();
                    creative.touchCoordinates[1] = (int) event.getY();
                    break;
                case 1:
                    creative.touchCoordinates[2] = (int) event.getX();
                    creative.touchCoordinates[3] = (int) event.getY();
                    break;
            }
            return false;
        }
        return false;
    }

}
