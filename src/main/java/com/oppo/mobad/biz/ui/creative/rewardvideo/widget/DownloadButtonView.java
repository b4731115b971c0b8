/*
 * Builds a horizontal bar of an image, a title and a button in code, then fills it from an ad item
 * through bindData. The button's touch listener records the down and up coordinates into one
 * shared array. The click listener then hands that same array to the ClickCallback, so the
 * callback sees the positions of the tap that caused the click. reset and bindData can be called
 * again on the same views.
 */
package com.oppo.mobad.biz.ui.creative.rewardvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.cmn.module.ui.cmn.ImageTextButton;
import com.oppo.mobad.biz.ui.creative.rewardvideo.callback.ClickCallback;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

/**
 * Bottom bar of an ad with an image end card (type 1): the first image, the title and a button
 * whose taps go to the click callback.
 */
public class DownloadButtonView {

    private static final int PADDING = 13;
    private static final int IMAGE_SIZE = 45;
    private static final int BUTTON_WIDTH = 92;
    private static final int BUTTON_HEIGHT = 30;
    private static final float TITLE_TEXT_SIZE = 15f;
    /**
     * ARGB: black with alpha 0x99 out of 0xFF, so the video behind stays partly visible.
     */
    private static final String BACKGROUND_COLOR = "#99000000";
    private static final String BUTTON_NORMAL_IMAGE = "oppo_module_biz_ui_reward_video_click_bn_normal_img.png";
    private static final String BUTTON_PRESSED_IMAGE = "oppo_module_biz_ui_reward_video_click_bn_pressed_img.png";

    private final LinearLayout rootLayout;
    private final ImageView imageView;
    private final TextView titleText;
    private final ImageTextButton button;
    /**
     * Holds {downX, downY, upX, upY} in pixels relative to the button. The same array object is
     * passed on every click, so a receiver that keeps it will see later taps overwrite it.
     */
    private final int[] touchPoints = new int[4];

    public DownloadButtonView(Context context, final ClickCallback clickCallback) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        int padding = ScreenUtils.dip2px(context, PADDING);
        rootLayout.setPadding(padding, 0, padding, 0);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = ScreenUtils.dip2px(context, IMAGE_SIZE);
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageLp.rightMargin = padding;
        rootLayout.addView(imageView, imageLp);
        titleText = VideoEndCardView.newText(context, TITLE_TEXT_SIZE, Color.WHITE);
        // Width 0 with weight 1 gives the title all the space left after the image and the button.
        // A long title is then cut with the ellipsis set by newText instead of pushing the button
        // off the bar.
        rootLayout.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        button = new ImageTextButton(context, BUTTON_NORMAL_IMAGE, BUTTON_PRESSED_IMAGE);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
        button.setSingleLine();
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getX and getY are relative to the button and are truncated to int here.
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
                // Returning false leaves the event to the button, so its pressed image and click
                // handling still run. Because this listener sees ACTION_UP before the button
                // handles it, the up position is stored before onClick reads the array.
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that comes without a touch, such as performClick, passes whatever the
                // last tap left in the array, or zeros if there was none.
                clickCallback.onAdClick(view, touchPoints);
            }
        });
        rootLayout.addView(button, new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, BUTTON_WIDTH),
                ScreenUtils.dip2px(context, BUTTON_HEIGHT)));
    }

    public View getView() {
        return rootLayout;
    }

    public void bindData(AdItemData adItemData) {
        // Needs at least one material that has at least one image file; an empty list throws
        // IndexOutOfBoundsException.
        MaterialData materialData = adItemData.getMaterialList().get(0);
        imageView.setImageDrawable(ViewUtils.loadDrawable(materialData.getImageFileList().get(0).getUrl()));
        titleText.setText(materialData.getTitle());
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * Clears the image and the title; the creative binds the data again after a configuration
     * change.
     */
    public void reset() {
        imageView.setImageDrawable(null);
        titleText.setText("");
    }
}
