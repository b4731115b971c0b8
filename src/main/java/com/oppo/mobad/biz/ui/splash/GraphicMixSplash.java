/*
 * Builds a splash ad screen and fills it from ad data: a full-size background image, a centred
 * stack of a framed rounded icon, a bold title and a description, and a click button near the
 * bottom edge. initView creates every view, stores the ones it must change later in fields,
 * attaches the tree to rootLayout and then calls addContentView. setAdData takes the first ad item
 * and hands it to setAdItemData, which writes text, icon, blurred background and click handlers
 * into those fields, so initView must run first. The bitmaps decoded along the way are kept in
 * fields until destroy recycles them. The private add and build helpers repeat the same
 * construction in smaller pieces.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.cmn.module.ui.cmn.BlurUtils;
import com.oppo.cmn.module.ui.cmn.ImageTextButton;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.rewardvideo.BaseRewardVideoCreative;
import com.oppo.mobad.biz.ui.util.ViewUtils;
import com.oppo.mobad.biz.ui.view.image.RoundImageView;

import java.util.List;

/**
 * Uses appContext, context, rootLayout, containerLayout, contentViewId and adListener, none of
 * which is declared in this class, so they come from BaseSplashCreative or its supertypes.
 */
public final class GraphicMixSplash extends BaseSplashCreative {
    /**
     * Log tag for the debug lines that destroy writes when it recycles a bitmap.
     */
    private static final String TAG = "GraphicMixSplash";
    // 铺满图片图片背景
    private final String BG_IMAGE_NAME = "oppo_module_biz_ui_splash_graphic_mix_ad_bg_img.png";
    // 跳转按钮图片
    private final String CLICK_BUTTON_IMAGE_NAME = "oppo_module_biz_ui_splash_click_bn_img.png";
    // 跳转按钮背景图片
    private final String CLICK_BUTTON_BG_NAME = "oppo_module_biz_ui_splash_click_bn_img.png";
    // 标题左侧图标
    private final String TITLE_LEFT_ICON_NAME = "oppo_module_biz_ui_splash_title_tv_left_side_img.png";
    // 标题右侧图标
    private final String TITLE_RIGHT_ICON_NAME = "oppo_module_biz_ui_splash_title_tv_right_side_img.png";
    // icon背景图标
    private final String ICON_BG_NAME = "oppo_module_biz_ui_splash_icon_bg_img.png";
    // 标题文本大小
    private static final float TITLE_TEXT_SIZE = 22;
    // 描述文本大小
    private static final float DESC_TEXT_SIZE = 15;
    // 白色
    private static final String TEXT_COLOR_HEX = "#ffffff";
    // 普通文本颜色
    private static final String TEXT_COLOR = "#ffffff";
    // icon宽高尺寸
    private final int ICON_BOX_SIZE = 109;
    /**
     * Also the decode target for the icon bitmap in setAdItemData, so the decoded size matches the view
     * it is shown in.
     */
    private static final int ICON_SIZE = 85;
    private static final int ICON_SMALL_SIZE = 75;

    // 按钮高度
    private static final int BUTTON_HEIGHT = 38;
    // 按钮宽度
    private static final int BUTTON_WIDTH = 176;

    // 按钮文本大小
    private static final float BUTTON_TEXT_SIZE = 20;
    // 标题最大宽度(ems)
    private static final int TITLE_MAX_EMS = 9;
    // 描述最大宽度(ems)
    private static final int DESC_MAX_EMS = 13;

    private static final float BLUR_RATIO = 0.25f;
    private static final float BLUR_SIZE = 14 * 4;
    // 圆角半径
    private static final float ICON_RADIUS = 33.0F;

    // icon的padding与box距离
    private static final int ICON_PADDING_H = 12;
    /**
     * These paddings make the inner area of the icon frame match the icon exactly. Across, 12 + 85
     * + 12 = 109 dp, and down, 8 + 85 + 16 = 109 dp, which is ICON_BOX_SIZE.
     */
    private static final int ICON_PADDING_TOP = 8;
    private static final int ICON_PADDING_BOTTOM = 16;

    // 标题顶部外边距
    private static final int TITLE_TOP_MARGIN = 12;
    // 描述顶部外边距
    private static final int DESC_TOP_MARGIN = 10;
    // 按钮底部外边距
    private static final int BUTTON_BOTTOM_MARGIN = 40;
    // 普通类型顶部外边距
    private static final int BOTTOM_OFFSET_DEFAULT = 144;
    // 中间尺寸顶部外边距
    private static final int BOTTOM_OFFSET_MID = 182;
    // 最大尺寸顶部外边距
    private static final int BOTTOM_OFFSET_LARGE = 202;


    /**
     * Bitmaps created here are released only by destroy, which nulls each one after
     * recycling it.
     */
    private Bitmap bgBitmap;
    /**
     * Decoded from the first icon file in setAdItemData, at ICON_SIZE dp in pixels, and shown in
     * iconView.
     */
    private Bitmap iconBitmap;
    /**
     * A blurred copy of iconBitmap, used as the background drawable of bgImageView.
     */
    private Bitmap blurBitmap;

    /**
     * The frame holding the icon takes ICON_ID and the title is placed BELOW it. The title takes
     * TITLE_ID and the description is placed BELOW that. The ids must stay distinct within their
     * parent, or the vertical stack collapses.
     */
    private static final int ICON_ID = 2;
    private static final int TITLE_ID = 3;
    // 背景图片
    private ImageView bgImageView;
    // icon图标
    private RoundImageView iconView;
    // 标题
    private TextView titleView;
    // 描述
    private TextView descView;
    // 跳转按钮
    private ImageTextButton clickButton;


    /**
     * Only passes its arguments to BaseSplashCreative. No view exists until initView runs.
     */
    public GraphicMixSplash(Context context, SplashAdListener adListener, View contentView) {
        super(context, adListener, contentView);
    }

    /**
     * Builds the whole splash tree, attaches it to rootLayout at splash height, then hands
     * over with addContentView. The fields set here must exist before setAdItemData, which writes into
     * them.
     */
    @Override
    public void initView() {
        // The container takes contentViewId, an inherited value, as its id.
        containerLayout = new RelativeLayout(appContext);
        // 设置id
        containerLayout.setId(contentViewId);

        // 背景图片
        bgImageView = new ImageView(appContext);
        bgImageView.setScaleType(ScaleType.FIT_XY);
        // The bitmap is kept in a field rather than used only locally, so that destroy can recycle
        // it.
        bgBitmap = AssetUtils.getBitmap(appContext, BG_IMAGE_NAME);
        bgImageView.setImageBitmap(bgBitmap);
        // Same height as containerLayout gets below, so the background covers the whole content
        // area. It is added first, so it is drawn behind every later child.
        RelativeLayout.LayoutParams bgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getSplashHeight(appContext));
        containerLayout.addView(bgImageView, bgLP);
        // 包含图片与标题
        RelativeLayout iconTitleLayout = new RelativeLayout(appContext);
        // Centres each child across the width of the stack. The children also carry their own
        // CENTER_HORIZONTAL rules.
        iconTitleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // add显示icon
        {
            // 背景和图片
            RelativeLayout frameLayout = new RelativeLayout(appContext);
            frameLayout.setId(ICON_ID);
            // The padding insets the 85 dp icon inside the 109 dp frame, 12 dp from each side, 8
            // dp from the top and 16 dp from the bottom (see the worked sum at ICON_PADDING_TOP).
            frameLayout.setPadding(ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                    ScreenUtils.dip2px(appContext, ICON_PADDING_TOP), ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                    ScreenUtils.dip2px(appContext, ICON_PADDING_BOTTOM));
            // The frame's background image shows around the icon in the padded border.
            Drawable iconFrameBgDraw = AssetUtils.getDrawable(appContext, ICON_BG_NAME);
            ViewUtils.setBackground(frameLayout, iconFrameBgDraw);

            // Corners are rounded with ICON_RADIUS, 33.
            iconView = new RoundImageView(appContext, ICON_RADIUS);
            iconView.setScaleType(ScaleType.FIT_XY);
            // The icon has no position rule, so it sits at the top-left of the frame's padded
            // area. Because of the padding sums, that area is exactly 85 dp square.
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, ICON_SIZE), ScreenUtils.dip2px(appContext, ICON_SIZE));
            frameLayout.addView(iconView, iconLp);

            RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, ICON_BOX_SIZE), ScreenUtils.dip2px(appContext, ICON_BOX_SIZE));
            frameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The frame is 109 dp square and carries ICON_ID, which the title's BELOW rule refers
            // to.
            iconTitleLayout.addView(frameLayout, frameLp);
        }

        {

            titleView = new TextView(appContext);
            // Anchor for the description's BELOW rule further down.
            titleView.setId(TITLE_ID);
            titleView.setGravity(Gravity.CENTER);

            titleView.setTextColor(Color.parseColor(TEXT_COLOR_HEX));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // With setSingleLine and END ellipsizing, a title wider than 9 ems is cut to one line
            // ending in an ellipsis rather than wrapping.
            titleView.setMaxEms(TITLE_MAX_EMS);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();

            Drawable titleLeftDrawable = AssetUtils.getDrawable(appContext, TITLE_LEFT_ICON_NAME);
            // setCompoundDrawables draws a drawable only when its bounds are set, so each side
            // image gets them here. The width is half the title text height, rounded down by
            // integer division. For example, 66 px of text gives a side image 33 px wide and 66 px
            // tall.
            titleLeftDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                    ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
            Drawable titleRightDrawable = AssetUtils.getDrawable(appContext, TITLE_RIGHT_ICON_NAME);
            // Same bounds as the left image, so the title is framed symmetrically.
            titleRightDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                    ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
            titleView.setCompoundDrawables(titleLeftDrawable, null, titleRightDrawable, null);
            // The gap between text and side images is also half the text size, 33 px in the 66 px
            // example.
            titleView.setCompoundDrawablePadding(ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2);

            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Places the title under the icon frame, 12 dp lower because of its top margin.
            titleLp.addRule(RelativeLayout.BELOW, ICON_ID);
            titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleLp.topMargin = ScreenUtils.dip2px(appContext, TITLE_TOP_MARGIN);
            iconTitleLayout.addView(titleView, titleLp);

            // The description gets no id, because nothing is positioned relative to it.
            descView = new TextView(appContext);
            descView.setGravity(Gravity.CENTER);
            descView.setTextColor(Color.parseColor(TEXT_COLOR));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
            // Same single-line and ellipsis rule as the title, with a wider limit of 13 ems.
            descView.setMaxEms(DESC_MAX_EMS);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setSingleLine();

            RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Stacks the description under the title with a 10 dp gap, completing the icon, title,
            // description column.
            descLp.addRule(RelativeLayout.BELOW, TITLE_ID);
            descLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descLp.topMargin = ScreenUtils.dip2px(appContext, DESC_TOP_MARGIN);
            iconTitleLayout.addView(descView, descLp);

        }
        // Although named as a bottom offset, the value becomes the top margin of the
        // icon-and-title stack. The branches are tried in order, so a screen that is both curved
        // and full screen gets 202 dp, not 182 dp.
        int bottomOffset = BOTTOM_OFFSET_DEFAULT;
        if (SplashPreLoadLayout.isShapedScreen(context) || SplashPreLoadLayout.isCurvedScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_LARGE;
        } else if (SplashPreLoadLayout.isFullScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_MID;
        }
        // 包含图片与标题的layout
        RelativeLayout.LayoutParams iconTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The dp value is turned into pixels here. For example, 144 dp at a density of 3 is 432 px
        // below the top of the container.
        iconTitleLP.topMargin = ScreenUtils.dip2px(appContext, bottomOffset);
        containerLayout.addView(iconTitleLayout, iconTitleLP);
        // 跳转按钮
        {
            // The button's images are loaded by name from the two asset file names passed in.
            clickButton = new ImageTextButton(appContext, CLICK_BUTTON_IMAGE_NAME, CLICK_BUTTON_BG_NAME);
            clickButton.setGravity(Gravity.CENTER);
            clickButton.setTextColor(Color.WHITE);
            clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);
            // Hidden until updateButtonText puts text on it during setAdItemData.
            clickButton.setVisibility(View.GONE);

            RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, BUTTON_WIDTH), ScreenUtils.dip2px(appContext, BUTTON_HEIGHT));
            buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The button is placed from the bottom of containerLayout, which is splash height, so
            // it stays 40 dp above the splash's bottom edge on every screen size.
            buttonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLp.bottomMargin = ScreenUtils.dip2px(appContext, BUTTON_BOTTOM_MARGIN);
            containerLayout.addView(clickButton, buttonLp);
        }
        // 与父类组装
        LayoutParams targetParm = new LayoutParams(LayoutParams.MATCH_PARENT, getSplashHeight(appContext));
        // Attaches the finished container to rootLayout at full width and splash height. This must
        // come before addContentView below, so the container is already in rootLayout when that
        // call runs.
        rootLayout.addView(containerLayout, targetParm);
        addContentView();

    }

    /**
     * Builds the same view tree as initView and attaches it to rootLayout, but does not
     * call addContentView.
     */
    private void buildContainerLayout() {
        containerLayout = new RelativeLayout(appContext);
        // 设置id
        containerLayout.setId(contentViewId);

        // 背景图片
        bgImageView = new ImageView(appContext);
        bgImageView.setScaleType(ScaleType.FIT_XY);
        // Each call loads a new background bitmap into bgBitmap. destroy recycles only the bitmap
        // held in that field when it runs.
        bgBitmap = AssetUtils.getBitmap(appContext, BG_IMAGE_NAME);
        bgImageView.setImageBitmap(bgBitmap);
        RelativeLayout.LayoutParams bgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getSplashHeight(appContext));
        containerLayout.addView(bgImageView, bgLP);
        // 包含图片与标题
        RelativeLayout iconTitleLayout = new RelativeLayout(appContext);
        iconTitleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // add显示icon
        {
            // 背景和图片
            RelativeLayout frameLayout = new RelativeLayout(appContext);
            frameLayout.setId(ICON_ID);
            frameLayout.setPadding(ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                    ScreenUtils.dip2px(appContext, ICON_PADDING_TOP), ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                    ScreenUtils.dip2px(appContext, ICON_PADDING_BOTTOM));
            Drawable iconFrameBgDraw = AssetUtils.getDrawable(appContext, ICON_BG_NAME);
            ViewUtils.setBackground(frameLayout, iconFrameBgDraw);

            iconView = new RoundImageView(appContext, ICON_RADIUS);
            iconView.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, ICON_SIZE), ScreenUtils.dip2px(appContext, ICON_SIZE));
            frameLayout.addView(iconView, iconLp);

            RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, ICON_BOX_SIZE), ScreenUtils.dip2px(appContext, ICON_BOX_SIZE));
            frameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            iconTitleLayout.addView(frameLayout, frameLp);
        }

        {

            titleView = new TextView(appContext);
            titleView.setId(TITLE_ID);
            titleView.setGravity(Gravity.CENTER);

            titleView.setTextColor(Color.parseColor(TEXT_COLOR_HEX));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setMaxEms(TITLE_MAX_EMS);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();

            Drawable titleLeftDrawable = AssetUtils.getDrawable(appContext, TITLE_LEFT_ICON_NAME);
            titleLeftDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                    ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
            Drawable titleRightDrawable = AssetUtils.getDrawable(appContext, TITLE_RIGHT_ICON_NAME);
            titleRightDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                    ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
            titleView.setCompoundDrawables(titleLeftDrawable, null, titleRightDrawable, null);
            titleView.setCompoundDrawablePadding(ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2);

            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            titleLp.addRule(RelativeLayout.BELOW, ICON_ID);
            titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleLp.topMargin = ScreenUtils.dip2px(appContext, TITLE_TOP_MARGIN);
            iconTitleLayout.addView(titleView, titleLp);

            descView = new TextView(appContext);
            descView.setGravity(Gravity.CENTER);
            descView.setTextColor(Color.parseColor(TEXT_COLOR));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
            descView.setMaxEms(DESC_MAX_EMS);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setSingleLine();

            RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            descLp.addRule(RelativeLayout.BELOW, TITLE_ID);
            descLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descLp.topMargin = ScreenUtils.dip2px(appContext, DESC_TOP_MARGIN);
            iconTitleLayout.addView(descView, descLp);

        }
        // Same selection as getBottomOffset: 202, 182 or 144 dp.
        int bottomOffset = BOTTOM_OFFSET_DEFAULT;
        if (SplashPreLoadLayout.isShapedScreen(context) || SplashPreLoadLayout.isCurvedScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_LARGE;
        } else if (SplashPreLoadLayout.isFullScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_MID;
        }
        // 包含图片与标题的layout
        RelativeLayout.LayoutParams iconTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconTitleLP.topMargin = ScreenUtils.dip2px(appContext, bottomOffset);
        containerLayout.addView(iconTitleLayout, iconTitleLP);
        // 跳转按钮
        {
            clickButton = new ImageTextButton(appContext, CLICK_BUTTON_IMAGE_NAME, CLICK_BUTTON_BG_NAME);
            clickButton.setGravity(Gravity.CENTER);
            clickButton.setTextColor(Color.WHITE);
            clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);
            clickButton.setVisibility(View.GONE);

            RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(appContext, BUTTON_WIDTH), ScreenUtils.dip2px(appContext, BUTTON_HEIGHT));
            buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLp.bottomMargin = ScreenUtils.dip2px(appContext, BUTTON_BOTTOM_MARGIN);
            containerLayout.addView(clickButton, buttonLp);
        }
        // 与父类组装
        LayoutParams targetParm = new LayoutParams(LayoutParams.MATCH_PARENT, getSplashHeight(appContext));
        // After this the container is in rootLayout, but the caller still has to call
        // addContentView itself.
        rootLayout.addView(containerLayout, targetParm);
    }

    /**
     * Needs containerLayout to exist already. Adds a new background image view and replaces the
     * bgBitmap and bgImageView references.
     */
    private void addBgImageView() {
        // 背景图片
        bgImageView = new ImageView(appContext);
        // FIT_XY stretches the asset to the full view size, ignoring its aspect ratio.
        bgImageView.setScaleType(ScaleType.FIT_XY);
        bgBitmap = AssetUtils.getBitmap(appContext, BG_IMAGE_NAME);
        bgImageView.setImageBitmap(bgBitmap);
        RelativeLayout.LayoutParams bgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getSplashHeight(appContext));
        // A RelativeLayout draws its children in the order they were added. This image covers the
        // other children only if it is added first.
        containerLayout.addView(bgImageView, bgLP);
    }

    /**
     * Needs containerLayout to exist already. The title and description rely on the icon frame
     * being in the same parent: without that anchor, their BELOW rules do not apply.
     */
    private void addIconTitleLayout() {
        // 包含图片与标题
        RelativeLayout iconTitleLayout = new RelativeLayout(appContext);
        iconTitleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // add显示icon
        {
            // addIconLayout also sets the iconView field, which setAdItemData later writes the
            // icon into.
            addIconLayout(iconTitleLayout);
        }

        {
            // addTitleView sets titleView and addDescView sets descView. The description's BELOW
            // rule needs the title's TITLE_ID in this same parent.
            addTitleView(iconTitleLayout);
            addDescView(iconTitleLayout);

        }

        // 包含图片与标题的layout
        RelativeLayout.LayoutParams iconTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The margin comes from getBottomOffset, so the result matches initView on the same
        // screen.
        iconTitleLP.topMargin = ScreenUtils.dip2px(appContext, getBottomOffset());
        containerLayout.addView(iconTitleLayout, iconTitleLP);
    }

    /**
     * Same selection as in initView: a large or long screen gives 202, a medium screen 182,
     * anything else 144.
     */
    private int getBottomOffset() {
        int bottomOffset = BOTTOM_OFFSET_DEFAULT;
        // The shaped or curved check is tried before the full-screen check, so a device that
        // passes both checks gets BOTTOM_OFFSET_LARGE.
        if (SplashPreLoadLayout.isShapedScreen(context) || SplashPreLoadLayout.isCurvedScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_LARGE;
        } else if (SplashPreLoadLayout.isFullScreen(context)) {
            bottomOffset = BOTTOM_OFFSET_MID;
        }
        return bottomOffset;
    }

    /**
     * Adds the 109 dp icon frame with ICON_ID to the given parent and stores the rounded icon view
     * in iconView. The title's BELOW rule finds the frame only when both are in the same parent.
     */
    private void addIconLayout(RelativeLayout iconTitleLayout) {
        // 背景和图片
        RelativeLayout frameLayout = new RelativeLayout(appContext);
        frameLayout.setId(ICON_ID);
        frameLayout.setPadding(ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                ScreenUtils.dip2px(appContext, ICON_PADDING_TOP), ScreenUtils.dip2px(appContext, ICON_PADDING_H),
                ScreenUtils.dip2px(appContext, ICON_PADDING_BOTTOM));
        Drawable iconFrameBgDraw = AssetUtils.getDrawable(appContext, ICON_BG_NAME);
        // ViewUtils.setBackground puts the frame image behind the padded icon.
        ViewUtils.setBackground(frameLayout, iconFrameBgDraw);

        iconView = new RoundImageView(appContext, ICON_RADIUS);
        iconView.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(appContext, ICON_SIZE), ScreenUtils.dip2px(appContext, ICON_SIZE));
        frameLayout.addView(iconView, iconLp);

        RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(appContext, ICON_BOX_SIZE), ScreenUtils.dip2px(appContext, ICON_BOX_SIZE));
        frameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        iconTitleLayout.addView(frameLayout, frameLp);
    }

    /**
     * Creates the bold single-line title with its side images, stores it in titleView and places
     * it under the ICON_ID sibling.
     */
    private void addTitleView(RelativeLayout iconTitleLayout) {
        titleView = new TextView(appContext);
        titleView.setId(TITLE_ID);
        titleView.setGravity(Gravity.CENTER);

        titleView.setTextColor(Color.parseColor(TEXT_COLOR_HEX));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setMaxEms(TITLE_MAX_EMS);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();

        Drawable titleLeftDrawable = AssetUtils.getDrawable(appContext, TITLE_LEFT_ICON_NAME);
        // The bounds must be set before setCompoundDrawables, or the side images are not drawn.
        titleLeftDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
        Drawable titleRightDrawable = AssetUtils.getDrawable(appContext, TITLE_RIGHT_ICON_NAME);
        titleRightDrawable.setBounds(0, 0, ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2,
                ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE));
        titleView.setCompoundDrawables(titleLeftDrawable, null, titleRightDrawable, null);
        titleView.setCompoundDrawablePadding(ScreenUtils.sp2px(appContext, TITLE_TEXT_SIZE) / 2);

        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.BELOW, ICON_ID);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLp.topMargin = ScreenUtils.dip2px(appContext, TITLE_TOP_MARGIN);
        iconTitleLayout.addView(titleView, titleLp);
    }

    /**
     * Creates the description, stores it in descView and places it 10 dp under the TITLE_ID
     * sibling.
     */
    private void addDescView(RelativeLayout iconTitleLayout) {
        descView = new TextView(appContext);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.parseColor(TEXT_COLOR));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
        descView.setMaxEms(DESC_MAX_EMS);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();

        RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        descLp.addRule(RelativeLayout.BELOW, TITLE_ID);
        descLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descLp.topMargin = ScreenUtils.dip2px(appContext, DESC_TOP_MARGIN);
        iconTitleLayout.addView(descView, descLp);
    }

    /**
     * Needs containerLayout to exist already. The button stays hidden until updateButtonText runs.
     */
    private void addClickButton() {
        clickButton = new ImageTextButton(appContext, CLICK_BUTTON_IMAGE_NAME, CLICK_BUTTON_BG_NAME);
        clickButton.setGravity(Gravity.CENTER);
        clickButton.setTextColor(Color.WHITE);
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);
        clickButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(appContext, BUTTON_WIDTH), ScreenUtils.dip2px(appContext, BUTTON_HEIGHT));
        buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchored to the bottom of containerLayout, with a 40 dp bottom margin.
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLp.bottomMargin = ScreenUtils.dip2px(appContext, BUTTON_BOTTOM_MARGIN);
        containerLayout.addView(clickButton, buttonLp);
    }


    /**
     * Uses only the first ad item. When the data is null or the item list is null or empty,
     * nothing is shown and no listener is called.
     */
    @Override
    public void setAdData(AdData paramAdData) {
        if (null != paramAdData) {
            List<AdItemData> itemDataList = paramAdData.getAdItemList();
            if (null != itemDataList && itemDataList.size() > 0) {
                AdItemData itemData = itemDataList.get(0);
                setAdItemData(itemData);
            }
        }
    }

    /**
     * Fills the views built by initView from the first material of the item. The order is banner,
     * click handlers, button text, icon and blurred background, skip button, countdown, title and
     * description, and last the onAdShow callback. Nothing happens when the item or its first
     * material is null.
     */
    @Override
    public void setAdItemData(AdItemData adItemData) {
        if (null != adItemData) {
            List<MaterialData> mds = adItemData.getMaterialList();
            // 素材列表
            MaterialData materialData = mds.get(0);
            if (null != materialData) {
                // addBottomBannerView is inherited and receives the whole item.
                addBottomBannerView(adItemData);
                // 整个广告点击
                if (materialData.isWholeAdClickable()) {
                    // When the material is whole-ad clickable, the entire container also takes the
                    // item's click handler. The button gets it below in either case.
                    setClickListeners(containerLayout, adItemData);
                }
                setClickListeners(clickButton, adItemData);
                // This is the step that makes the hidden button visible.
                updateButtonText(adItemData);
                List<MaterialFileData> mfds = materialData.getIconFileList();
                if (null != mfds) {
                    if (mfds.size() > 0) {
                        MaterialFileData mfd = mfds.get(0);
                        if (null != mfd) {
                            // Decoded at the icon view's own pixel size. For example, at a density
                            // of 3 that is 255 by 255 px.
                            iconBitmap = ViewUtils.decodeBitmap(mfd.getUrl(), ScreenUtils.dip2px(appContext, ICON_SIZE),
                                    ScreenUtils.dip2px(appContext, ICON_SIZE));
                            if (iconBitmap != null) {
                                // Only a successfully decoded icon is blurred. If decoding returns
                                // null, the icon view stays empty and the plain background asset
                                // is left as it is.
                                blurBitmap = BlurUtils.blur(appContext, iconBitmap);
                                // The blur is set as the background of bgImageView, which sits
                                // behind the image bgBitmap draws. It shows through only where
                                // that asset image is transparent.
                                ViewUtils.setBackground(bgImageView, new BitmapDrawable(blurBitmap));
                                iconView.setImageBitmap(iconBitmap);
                            }
                        }
                    }
                }
                // The skip button and countdown start only after the icon and background are in
                // place.
                addSkipButton(adItemData);
                startCountdown(adItemData);
                // 标题
                setTextOrEmpty(titleView, materialData.getTitle());
                // 描述文本
                setTextOrEmpty(descView, materialData.getDesc());
                // onAdShow receives rootLayout, not containerLayout, with the item that was shown.
                if (null != adListener) {
                    adListener.onAdShow(rootLayout, adItemData);
                }
            }
        }

    }

    @Override
    public void destroy() {

        // Each bitmap is recycled only if it is present and not yet recycled, then set to null, so
        // a second destroy call skips all three.
        try {
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
                iconBitmap = null;
                LogTool.debug(TAG, "mIconBitmap.recycle()");
            }
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
                LogTool.debug(TAG, "mBgBitmap.recycle()");
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
                LogTool.debug(TAG, "mBlurBitmap.recycle()");

            }
            // Clearing the text before releaseView leaves no ad text in the views.
            setTextOrEmpty(titleView, "");
            setTextOrEmpty(descView, "");
            // releaseView is inherited. The container is released before the button it holds.
            releaseView(containerLayout);
            releaseView(clickButton);
        } catch (Exception e) {
            LogTool.debug(TAG, "");
        }

    }

    /**
     * Reads the button label from the reward video creative's shared helper, with false as its
     * second argument. It then makes the button visible whatever text comes back.
     */
    private void updateButtonText(AdItemData adItemData) {
        if (null != adItemData) {
            String text = BaseRewardVideoCreative.getClickButtonText(adItemData, false);
            clickButton.setText(text);
            clickButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty here. Bitmap and view cleanup for this creative is done in destroy.
     */
    @Override
    public void release() {

    }

}
