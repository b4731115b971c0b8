package com.oppo.mobad.biz.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

/**
 * Base of the banner views: the context, the touch points of the last tap and the ad logo.
 */
public abstract class BaseAdView {
    private static final String TAG = "BaseAdView";

    protected static final int LOGO_WIDTH = 33;

    protected static final int LOGO_HEIGHT = 15;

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

    /**
     * New params for the logo: 33 x 15 dp around a logo image, else wrapping the logo text. The
     * caller adds the rules.
     */
    protected RelativeLayout.LayoutParams getLogoLayoutParams() {
        if (null != logoDrawable) {
            return new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, LOGO_WIDTH),
                    ScreenUtils.dip2px(context, LOGO_HEIGHT));
        }
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The item's own logo image, or null when it has none or it cannot be loaded.
     */
    protected Drawable getDefaultLogoDrawable(AdItemData adItemData) {
        Drawable drawable = null;
        if (null != adItemData && null != adItemData.getLogoFile()
                && !StringTool.isNullOrEmpty(adItemData.getLogoFile().getUrl())) {
            drawable = ViewUtils.loadDrawable(adItemData.getLogoFile().getUrl());
        }
        LogTool.debug(TAG, "getDefaultLogoDrawable=" + (null != drawable ? drawable : "null"));
        return drawable;
    }
}
