/*
 * Builds a fixed-height banner ad inside a RelativeLayout and wires up its close button, logo and
 * click handling. The constructor creates rootLayout and then calls initViews. Subclasses
 * implement bindAd and use the protected helpers to place the close button and logo on the top or
 * bottom edge, and to bind primary or secondary clicks to an ActionListener. Both click binders
 * record touch coordinates in the shared touchPoints array and pass that array, together with the
 * ad item, when a click fires. clearViews empties rootLayout so that a later bindAd can add the
 * views again.
 */
package com.oppo.mobad.biz.ui.view.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.event.action.ActionListener;
import com.oppo.mobad.biz.ui.rewardvideo.BaseRewardVideoCreative;
import com.oppo.mobad.biz.ui.util.ViewUtils;
import com.oppo.mobad.biz.ui.view.BaseAdView;

/**
 * <p>
 * <b>文件描述</b><br/>
 * 抽象Banner创建层
 * </p>
 * 文件名称：AbstractBannerView.java<br/>
 */
public abstract class AbstractBannerView extends BaseAdView {
    protected RelativeLayout rootLayout;// 根视图

    /**
     * Height in dp; initRootLayout converts it to pixels with ScreenUtils.dip2px.
     */
    protected static final int bannerHeight = 57;// banner的高度，固定

    protected static final int bannerWidth = 360;// banner的宽度，固定

    /**
     * Size in dp of the square close button, converted to pixels in addCloseButton.
     */
    protected static final int closeButtonWidth = 18;// 关闭按钮宽度

    protected static final int closeButtonHeight = 18;// 关闭按钮高度

    /**
     * Asset names loaded through AssetUtils; addCloseButton picks one of the two by its isTop
     * flag.
     */
    protected static final String topCloseImageName = "oppo_module_biz_ui_banner_top_close_bn_img.png";// top_banner关闭图片

    protected static final String bottomCloseImageName = "oppo_module_biz_ui_banner_bottom_close_bn_img.png";// bottom_banner关闭图片

    /**
     * Created on the first addCloseButton call and reused afterwards, so the same ImageView is
     * added again on each call.
     */
    protected ImageView closeButton;// 关闭按钮

    /**
     * Receives onPrimaryClick or onSecondaryClick from the listeners set in bindPrimaryClick and
     * bindSecondaryClick, and is called there without a null check.
     */
    protected ActionListener clickHandler;

    /**
     * @param context 上下文
     * @param clickHandler 点击处理器
     */
    public AbstractBannerView(
            Context context, ActionListener clickHandler) {
        super(context);
        this.context = context;
        this.clickHandler = clickHandler;
        // rootLayout must exist before initViews runs, so initViews can use it.
        initRootLayout();
        initViews();
    }

    /**
     * 初始化RootLayout
     */
    private void initRootLayout() {
        rootLayout = new RelativeLayout(context);
        // Width fills the parent, while height is fixed at bannerHeight dp converted to pixels for
        // the current screen.
        rootLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(context, bannerHeight)));
    }

    /**
     * 添加关闭按钮
     *
     */
    protected final void addCloseButton(boolean isTop) {
        // The ImageView is kept across calls and is added to rootLayout below, so clearViews must
        // run before a second call, or the view would still have a parent.
        if (null == closeButton) {
            closeButton = new ImageView(context);
        }
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, closeButtonWidth),
                        ScreenUtils.dip2px(context, closeButtonHeight));
        if (isTop) {
            closeButton.setImageDrawable(AssetUtils.getDrawable(context, topCloseImageName));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            closeButton.setImageDrawable(AssetUtils.getDrawable(context, bottomCloseImageName));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // The button always sits at the left edge; only its image and its vertical edge depend on
        // isTop.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addView(closeButton, params);
    }

    /**
     * 绑定常规点击处理器
     *
     * @param handlerView
     *            点击监听目标view
     * @param data
     *            广告信息项
     */
    protected final void bindPrimaryClick(View handlerView, final AdItemData data) {
        if (null != handlerView) {
            // Coordinates are relative to the view and cast to int: DOWN fills indices 0 and 1,
            // and UP fills 2 and 3. Returning false lets the view keep handling the event, so the
            // click listener below still fires after UP.
            handlerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()
                            || MotionEvent.ACTION_UP == event.getAction()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchPoints[0] = (int) event.getX();
                                touchPoints[1] = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchPoints[2] = (int) event.getX();
                                touchPoints[3] = (int) event.getY();
                                break;
                        }
                    }
                    return false;
                }
            });
            // The shared array itself is passed, so the handler sees the values from the gesture
            // that produced this click, and any later touch overwrites them.
            handlerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onPrimaryClick(v, touchPoints, data);
                }
            });
        }
    }

    /**
     * 绑定第二点击处理器
     *
     * @param handlerView
     *            点击监听目标view
     * @param data
     *            广告信息项
     */
    protected final void bindSecondaryClick(View handlerView, final AdItemData data) {
        if (null != handlerView) {
            // This records touches the same way as bindPrimaryClick. Binding both on one view
            // replaces the first pair of listeners, because each setter keeps only one listener.
            handlerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()
                            || MotionEvent.ACTION_UP == event.getAction()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchPoints[0] = (int) event.getX();
                                touchPoints[1] = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchPoints[2] = (int) event.getX();
                                touchPoints[3] = (int) event.getY();
                                break;
                        }
                    }
                    return false;
                }
            });
            handlerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the callback differs from bindPrimaryClick: the same touchPoints and
                    // data go to onSecondaryClick.
                    clickHandler.onSecondaryClick(v, touchPoints, data);
                }
            });
        }
    }

    /**
     * 设置文字
     *
     * @param view 目标文本控件
     * @param text 文字，为空时显示空串
     */
    protected static void setTextOrEmpty(TextView view, String text) {
        if (null == view) {
            return;
        }
        // Null and empty text both become an empty string, so old text is cleared rather than
        // kept.
        view.setText(StringTool.isNullOrEmpty(text) ? "" : text);
    }

    /**
     * 绑定广告的操作
     *
     * @param adItemData
     * @param isTop
     */
    public abstract void bindAd(AdItemData adItemData, boolean isTop);

    /**
     * 添加logo
     *
     * @param data 广告信息项
     * @param isTop logo是否靠顶部
     */
    protected final void addLogoView(AdItemData data, boolean isTop) {
        // Example: a gdt ad with isTop true calls bindLogo with false and gets the bottom gdt
        // image; all other sources ignore the flag.
        if (null != data && data.isShowLogo()) {
            // gdt的logo图片与摆放位置相反：顶部摆放时取底部图片
            bindLogo(data, !isTop);
        } else {
            // logoView is still added to rootLayout below even when hidden, so its layout params
            // are set either way.
            logoView.setVisibility(View.GONE);
        }
        // logoDrawable holds the value bindLogo just resolved, or whatever it held before when the
        // logo is hidden.
        RelativeLayout.LayoutParams params = BaseRewardVideoCreative.buildLogoLayoutParams(context, logoDrawable);
        if (isTop) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // The logo mirrors the close button: it takes the right edge and the same vertical edge
        // chosen by isTop.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(logoView, params);
    }

    @Override
    public final void clearViews() {
        // Removes every child, including closeButton and logoView, which lets addCloseButton and
        // addLogoView attach them again.
        rootLayout.removeAllViews();
    }

    @Override
    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * 设置logo背景与文字，无logo时隐藏
     *
     * @param data 广告信息项
     * @param useTopImage gdt是否使用顶部logo图片
     */
    private void bindLogo(AdItemData data, boolean useTopImage) {
        if (data != null && data.isShowLogo()) {
            // Stored in the inherited logoDrawable field so addLogoView can build the logo's
            // layout params from it.
            logoDrawable = resolveLogoDrawable(data, useTopImage);
            // Unknown sources whose default drawable is null get this same fallback. So does an
            // empty source.
            if (logoDrawable != null) {
                ViewUtils.setBackground(logoView, logoDrawable);
            } else {
                ViewUtils.setBackground(logoView,
                        AssetUtils.getDrawable(context, "oppo_module_biz_ui_cmn_logo_bg_img.9.png"));
                // Logo text is written only on the fallback path and only when it is non-empty;
                // otherwise logoView keeps its current text.
                if (!StringTool.isNullOrEmpty(data.getLogoText())) {
                    logoView.setText(data.getLogoText());
                }
            }
            logoView.setVisibility(View.VISIBLE);
            return;
        }
        logoView.setVisibility(View.GONE);
    }

    /**
     * 按广告来源选取logo图片
     *
     * @param data 广告信息项
     * @param useTopImage gdt是否使用顶部logo图片
     */
    private Drawable resolveLogoDrawable(AdItemData data, boolean useTopImage) {
        Drawable drawable = null;
        String source;
        // Null data or an empty source skips the switch and returns null, which sends bindLogo to
        // its fallback background.
        if (data != null && !StringTool.isNullOrEmpty(source = data.getAdSource())) {
            // Paired source values share assets: bd and bd_api map to one image, while gdt and
            // gdt_api choose the top or bottom image by useTopImage.
            switch (source) {
                case "bd":
                case "bd_api":
                    drawable = AssetUtils.getDrawable(context, "oppo_module_biz_ui_cmn_bd_logo_img.png");
                    break;
                case "gdt":
                case "gdt_api":
                    if (useTopImage) {
                        drawable = AssetUtils.getDrawable(context, "oppo_module_biz_ui_cmn_gdt_top_logo_img.png");
                        break;
                    }
                    drawable = AssetUtils.getDrawable(context, "oppo_module_biz_ui_cmn_gdt_bottom_logo_img.png");
                    break;
                default:
                    // Any other source takes the logo drawable that BaseRewardVideoCreative
                    // chooses for this item.
                    drawable = BaseRewardVideoCreative.getLogoDrawable(data);
                    break;
            }
        }
        return drawable;
    }
}
