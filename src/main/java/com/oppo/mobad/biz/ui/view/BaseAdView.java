package com.oppo.mobad.biz.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the banner views: the context, the touch points of the last tap and the ad logo.
 */
public abstract class BaseAdView {
    protected static final float LOGO_TEXT_SIZE = 10;

    protected static final String LOGO_TEXT_COLOR = "#ffffff";

    protected Context context;

    /**
     * {downX, downY, upX, upY} of the last tap, in pixels relative to the touched view.
     */
    protected final int[] touchPoints = new int[4];

    /**
     * The ad logo: its drawable as background, or the logo text over the default background.
     */
    protected TextView logoView;

    /**
     * The logo image of the bound item; null when the logo text is shown.
     */
    protected Drawable logoDrawable;

    public BaseAdView(Context context) {
        this.context = context;
        logoView = new TextView(context);
        logoView.setGravity(Gravity.CENTER);
        logoView.setTextColor(Color.parseColor(LOGO_TEXT_COLOR));
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LOGO_TEXT_SIZE);
        logoView.setSingleLine();
        logoView.setVisibility(View.GONE);
    }

    /**
     * Builds the views; called from the subclass constructor, before the subclass's field
     * initializers run.
     */
    protected abstract void initViews();

    public abstract RelativeLayout getRootLayout();

    public abstract void clearViews();
}
