/*
 * Builds a white bottom strip for a splash screen: the host app's icon on the left and, to its
 * right, a centred single-line title with a smaller grey subtitle under it, both read from the
 * SplashTextData passed in. The constructor builds the whole tree through buildLayout, so getView
 * returns a finished view right after construction. Placement depends on view ids: the text block
 * sits right of the logo through LOGO_ID, and the subtitle sits below the title through TITLE_ID.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.an.syssvc.pkg.PkgUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.SplashTextData;

public final class SplashBottomArea implements SplashBottomProvider {
    private static final String TAG = "SplashBottomArea";
    private static final String TITLE_COLOR = "#535353";
    private static final String SUBTITLE_COLOR = "#aaaaaa";
    private static final int TITLE_MAX_EMS = 7;
    private static final int SUBTITLE_MAX_EMS = 11;
    private static final int TITLE_RULE = 10;
    /**
     * These ids only need to be distinct within their parent RelativeLayout. The text container
     * refers to LOGO_ID and the subtitle refers to TITLE_ID, so changing one value means changing
     * both its setId call and the rule that refers to it.
     */
    private static final int LOGO_ID = 2;
    private static final int TITLE_ID = 3;
    private static final float TITLE_SIZE = 22.0F;
    private static final float SUBTITLE_SIZE = 13.0F;
    private static final int LOGO_SIZE = 40;
    private static final int LOGO_HEIGHT = 40;
    private static final int BOTTOM_HEIGHT = 55;
    private static final String BACKGROUND_COLOR = "#ffffff";
    private Context context;
    private ViewGroup rootView;
    private SplashTextData data;

    public SplashBottomArea(Context context, SplashTextData data) {
        // Views are built on the application context, so the strip holds no reference to a
        // caller's Activity. A null context fails here with a NullPointerException.
        this.context = context.getApplicationContext();
        this.data = data;
        // Building runs in the constructor, so data must be non-null before this point, because
        // buildLayout reads its title and description straight away.
        this.buildLayout();
    }

    private void buildLayout() {
        this.rootView = new RelativeLayout(this.context);
        this.rootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        // Inner row that holds the logo and the text block side by side. It is centred inside the
        // white root.
        android.widget.RelativeLayout layout = new RelativeLayout(this.context);
        this.addLogo(layout);
        String title = this.data.getTitle();
        String subtitle = this.data.getDesc();
        this.buildContent(layout, title, subtitle);
        // -2 is WRAP_CONTENT, so the row is only as wide as the icon plus the text. Its height is
        // a fixed 55 dp, converted to pixels for the current screen.
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-2, ScreenUtils.dip2px(this.context, BOTTOM_HEIGHT));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rootView.addView(layout, params);
    }

    private void buildContent(RelativeLayout rootLayout, String title, String subtitle) {
        RelativeLayout container = new RelativeLayout(this.context);
        this.addTitle(container, title);
        this.addSubtitle(container, subtitle);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Places the text block to the right of the icon and leaves a 10 dp gap between them.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, LOGO_ID);
        layoutParams.leftMargin = ScreenUtils.dip2px(this.context, 10.0F);
        rootLayout.addView(container, layoutParams);
    }

    private void addLogo(RelativeLayout layout) {
        ImageView ivLogo = new ImageView(this.context);
        ivLogo.setId(LOGO_ID);
        // FIT_XY stretches the icon to fill the whole 40 by 40 dp square and does not keep its
        // aspect ratio.
        ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the icon of the package this code runs in. If the icon comes back null, the
        // ImageView stays empty but keeps its 40 dp slot, so the text does not shift.
        Drawable iconDrawable = PkgUtils.getAppIcon(this.context, this.context.getPackageName());
        if (null != iconDrawable) {
            ivLogo.setImageDrawable(iconDrawable);
        }

        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ScreenUtils.dip2px(this.context, LOGO_SIZE), ScreenUtils.dip2px(this.context, LOGO_HEIGHT));
        // Centres the icon vertically within the 55 dp row.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(ivLogo, layoutParams);
    }

    private void addTitle(RelativeLayout rootLayout, String title) {
        TextView tvTitle = new TextView(this.context);
        tvTitle.setText(title);
        tvTitle.setId(TITLE_ID);
        // 17 is Gravity.CENTER.
        tvTitle.setGravity(17);
        tvTitle.setTextColor(Color.parseColor(TITLE_COLOR));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the 22 sp size scales with the user's font-size
        // setting.
        tvTitle.setTextSize(2, TITLE_SIZE);
        // With a width cap of 7 ems, single-line mode and end ellipsizing, a long title is cut and
        // ends in an ellipsis rather than wrapping.
        tvTitle.setMaxEms(TITLE_MAX_EMS);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setSingleLine();
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Title is pinned to the top of the text container and centred across its width.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(tvTitle, layoutParams);
    }

    private void addSubtitle(RelativeLayout rootLayout, String subTitle) {
        TextView tvSubTitle = new TextView(this.context);
        tvSubTitle.setText(subTitle);
        tvSubTitle.setGravity(17);
        tvSubTitle.setTextColor(Color.parseColor(SUBTITLE_COLOR));
        tvSubTitle.setTextSize(2, SUBTITLE_SIZE);
        tvSubTitle.setMaxEms(SUBTITLE_MAX_EMS);
        tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvSubTitle.setSingleLine();
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Below the title and against the container's bottom edge. The container wraps its
        // content, so the subtitle sits right under the title, centred, and is capped at 11 ems.
        layoutParams.addRule(RelativeLayout.BELOW, TITLE_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(tvSubTitle, layoutParams);
    }

    @Override
    public final View getView() {
        return this.rootView;
    }
}
