package com.oppo.mobad.biz.ui.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * Base of the splash creatives: the layout hooks, the data binding entry points, the touch
 * positions of the last tap and the ad logo.
 */
public abstract class BaseAdView {
    protected static final String LOGO_IMAGE_NAME = "oppo_module_biz_ui_splash_logo_img.png";

    protected static final int LOGO_WIDTH = 33;

    protected static final int LOGO_HEIGHT = 15;

    protected final Context context;

    /**
     * {downX, downY, upX, upY} of the last tap, in pixels relative to the touched view.
     */
    protected final int[] touchPositions = new int[4];

    /**
     * The ad logo; created by createBannerView.
     */
    protected ImageView logoView;

    protected Bitmap logoBitmap;

    public BaseAdView(Context context) {
        this.context = context;
    }

    /**
     * Builds the layout. Called from the subclass constructor, before the subclass's field
     * initializers run.
     */
    public abstract void initView();

    public abstract RelativeLayout getRootLayout();

    public abstract void clearViews();

    /**
     * Shows the first item of adData.
     */
    public abstract void setAdData(AdData adData);

    public abstract void setAdItemData(AdItemData adItemData);

    /**
     * Frees the views once the creative is taken off the screen.
     */
    public abstract void release();

    /**
     * Frees what the creative holds (bitmaps, player); safe to call twice.
     */
    public abstract void destroy();

    /**
     * Creates logoView, a new view without a parent; hidden when the item shows no logo.
     */
    protected void createBannerView(AdItemData adItemData) {
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoBitmap = AssetUtils.getBitmap(context, LOGO_IMAGE_NAME);
        logoView.setImageBitmap(logoBitmap);
        logoView.setVisibility(null != adItemData && adItemData.isShowLogo() ? View.VISIBLE : View.GONE);
    }

    /**
     * New params of the logo's size; the caller adds the rules.
     */
    protected RelativeLayout.LayoutParams getBannerLayoutParams() {
        return new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, LOGO_WIDTH),
                ScreenUtils.dip2px(context, LOGO_HEIGHT));
    }
}
