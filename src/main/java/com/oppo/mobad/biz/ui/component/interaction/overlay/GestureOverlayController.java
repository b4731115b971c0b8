/*
 * A touch listener records the down and up points of each gesture into one shared array, and the
 * click listener then passes that array to the callback set last. show() and hide() add and remove
 * the view, and a shown flag stops either from running twice in a row.
 */
package com.oppo.mobad.biz.ui.component.interaction.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.creative.rewardvideo.callback.ClickCallback;

/**
 * A transparent full-screen view added over the activity's content while shown. A tap on it is
 * reported to the click callback with its down and up points.
 */
public class GestureOverlayController implements OverlayController {

    private static final String TAG = "GestureOverlayController";

    private final Activity activity;
    private final View overlayView;
    /**
     * Holds down x, down y, up x, up y. The same array is handed to the callback on every tap, so
     * the next gesture overwrites values the callback kept.
     */
    private final int[] touchPoints = new int[4];
    private ClickCallback clickCallback;
    private boolean shown = false;

    public GestureOverlayController(Activity activity) {
        this.activity = activity;
        overlayView = new View(activity);
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchPoints[0] = (int) event.getX();
                        touchPoints[1] = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchPoints[2] = (int) event.getX();
                        touchPoints[3] = (int) event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling. That handling fires
                // onClick on ACTION_UP, after this listener has stored the up point.
                return false;
            }
        });
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before setClickCallback is called, taps are dropped.
                if (null != clickCallback) {
                    clickCallback.onAdClick(view, touchPoints);
                }
            }
        });
    }

    @Override
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void show() {
        LogTool.debug(TAG, "show shown=" + shown);
        // The guard keeps the view from being added a second time; a view can have only one
        // parent.
        if (!shown) {
            activity.addContentView(overlayView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown = true;
        }
    }

    @Override
    public void hide() {
        LogTool.debug(TAG, "hide shown=" + shown);
        // When the view is not shown it has no parent, so getParent() would return null here.
        if (shown) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            shown = false;
        }
    }
}
