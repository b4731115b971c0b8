/*
 * Records where the action button was pressed and released. The down x,y go into
 * touchCoordinates[0..1] and the up x,y into [2..3], as view-relative pixels truncated to int.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.view.MotionEvent;
import android.view.View;

final class ClickButtonTouchListener implements View.OnTouchListener {

    final BaseRewardVideoCreative creative;

    ClickButtonTouchListener(BaseRewardVideoCreative creative) {
        this.creative = creative;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        // getAction() is compared without masking, so multi-pointer events fall straight through
        // to false.
        if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    creative.touchCoordinates[0] = (int) event.getX();
                    creative.touchCoordinates[1] = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    creative.touchCoordinates[2] = (int) event.getX();
                    creative.touchCoordinates[3] = (int) event.getY();
                    break;
            }
            // Returning false leaves the event unconsumed, so the button still handles the tap and
            // its click listener fires after this has stored the coordinates.
            return false;
        }
        return false;
    }

}
