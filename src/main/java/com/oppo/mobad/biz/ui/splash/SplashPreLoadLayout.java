/*
 * Builds a full-screen white RelativeLayout for a splash screen: an empty top block taking 78.75%
 * of the screen height, with the caller's content view under it filling the rest. The constructor
 * builds the tree, so getLayout returns it ready to attach. Package-level helpers also sort the
 * screen by the aspect ratio that ScreenUtils reports, and getScreenHeight maps that class to one
 * of three fixed height values.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;

public final class SplashPreLoadLayout implements SplashPreLoadProvider {
    private static final String TAG = "SplashPreLoad";
    /**
     * Share of the screen height given to the empty top block. The field is visible to the whole
     * package.
     */
    protected static final float LAYOUT_RATIO = 0.7875F;
    /**
     * Values returned by getScreenHeight. Shaped and curved screens both map to
     * CURVED_SCREEN_HEIGHT.
     */
    private static final int CURVED_SCREEN_HEIGHT = 624;
    private static final int FULL_SCREEN_HEIGHT = 584;
    private static final int DEFAULT_HEIGHT = 504;
    /**
     * Lets addContentView place the content BELOW the top block.
     */
    private static final int LAYOUT_ID = 1;
    private static final String BACKGROUND_COLOR = "#ffffff";
    private Context context;
    private View contentView;
    private RelativeLayout rootLayout;

    public SplashPreLoadLayout(Context context, View contentLayout) {
        this.context = context.getApplicationContext();
        // The content view must not already have a parent, because RelativeLayout.addView throws
        // IllegalStateException for a view that has one.
        this.contentView = contentLayout;
        this.buildLayout();
    }

    private void buildLayout() {
        this.rootLayout = new RelativeLayout(this.context);
        this.rootLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        // -1 is MATCH_PARENT, so the root fills its parent in both directions.
        this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.addPreloadLayout();
        this.addContentView();
    }

    private void addPreloadLayout() {
        RelativeLayout preloadLayout = new RelativeLayout(this.context);
        preloadLayout.setId(LAYOUT_ID);
        // Full width. The height comes from calcLayoutHeight, not from the fixed values picked by
        // getScreenHeight.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, calcLayoutHeight(this.context));
        this.rootLayout.addView(preloadLayout, layoutParams);
    }

    private static int calcLayoutHeight(Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 2340 × 0.7875 =
        // 1842.75, plus 0.5 gives 1843.25, which becomes 1843.
        return (int) (ScreenUtils.getScreenHeight(context) * LAYOUT_RATIO + 0.5F);
    }

    // Picks the splash height for the screen's aspect ratio.
    private int getScreenHeight() {
        // The checks run in this order: shaped, then curved, then full. A ratio that matches none
        // of them gets DEFAULT_HEIGHT.
        int splashHeight;
        if (isShapedScreen(this.context)) {
            splashHeight = CURVED_SCREEN_HEIGHT;
        } else if (isCurvedScreen(this.context)) {
            splashHeight = CURVED_SCREEN_HEIGHT;
        } else if (isFullScreen(this.context)) {
            splashHeight = FULL_SCREEN_HEIGHT;
        } else {
            splashHeight = DEFAULT_HEIGHT;
        }

        return splashHeight;
    }

    static boolean isShapedScreen(Context context) {
        boolean isShapedScr = false;
        // Exact float comparison, so only a ratio reported as exactly this value counts as shaped.
        // Each call also logs its result.
        if (2.1111112F == ScreenUtils.getScreenRatio(context)) {
            isShapedScr = true;
        }

        LogTool.debug("SplashPreLoad", "isShapedScreenAspectRatio=" + isShapedScr);
        return isShapedScr;
    }

    static boolean isCurvedScreen(Context context) {
        boolean isCurvedScr = false;
        // Any ratio at or above this threshold counts as curved.
        if (2.1666667F <= ScreenUtils.getScreenRatio(context)) {
            isCurvedScr = true;
        }

        LogTool.debug("SplashPreLoad", "isCurvedScreenAspectRatio=" + isCurvedScr);
        return isCurvedScr;
    }

    static boolean isFullScreen(Context context) {
        boolean isFullScr = false;
        float aspectRatio = ScreenUtils.getScreenRatio(context);
        // Full screen means the ratio equals one of exactly two values.
        if (2.0F == aspectRatio || 2.0370371F == aspectRatio) {
            isFullScr = true;
        }

        LogTool.debug("SplashPreLoad", "isFullScreenAspectRatio=" + isFullScr);
        return isFullScr;
    }

    private void addContentView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // With both rules set, the content stretches from the block's bottom edge to the root's
        // bottom edge, which is the remaining 21.25% of the height.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.BELOW, LAYOUT_ID);
        this.rootLayout.addView(this.contentView, layoutParams);
    }

    @Override
    public final RelativeLayout getLayout() {
        return this.rootLayout;
    }
}
