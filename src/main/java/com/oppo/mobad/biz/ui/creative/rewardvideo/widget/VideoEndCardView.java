package com.oppo.mobad.biz.ui.creative.rewardvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.creative.rewardvideo.callback.ClickCallback;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;

/**
 * Bottom bar of a video ad (end card type 0) showing the first material's title and description.
 * The bar has no button of its own: the creative binds the click of the whole bar, so the
 * callback is not used here.
 */
public class VideoEndCardView {

    private static final int PADDING = 13;
    private static final float TITLE_TEXT_SIZE = 15f;
    private static final float DESC_TEXT_SIZE = 12f;
    private static final String BACKGROUND_COLOR = "#99000000";
    private static final String DESC_TEXT_COLOR = "#b3b3b3";

    private final LinearLayout rootLayout;
    private final TextView titleText;
    private final TextView descText;

    public VideoEndCardView(Context context, ClickCallback clickCallback) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        int padding = ScreenUtils.dip2px(context, PADDING);
        rootLayout.setPadding(padding, 0, padding, 0);
        titleText = newText(context, TITLE_TEXT_SIZE, Color.WHITE);
        descText = newText(context, DESC_TEXT_SIZE, Color.parseColor(DESC_TEXT_COLOR));
        rootLayout.addView(titleText);
        rootLayout.addView(descText);
    }

    static TextView newText(Context context, float size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setTextColor(color);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public View getView() {
        return rootLayout;
    }

    public void bindData(AdItemData adItemData) {
        MaterialData materialData = adItemData.getMaterialList().get(0);
        titleText.setText(materialData.getTitle());
        descText.setText(materialData.getDesc());
    }

    /**
     * Clears the texts; the creative binds the data again after a configuration change.
     */
    public void reset() {
        titleText.setText("");
        descText.setText("");
    }
}
