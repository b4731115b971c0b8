/*
 * Builds a static placeholder splash screen. It has a light grey full-size root with an empty top
 * area whose height depends on the screen ratio. Below that, a content area centers the host app's
 * icon next to a title and a one-line description taken from SplashTextData. All views are built
 * once in the constructor, and the two getters return the root and the content layout. Views are
 * positioned by RelativeLayout rules that refer to the fixed ids TOP_BAR_ID, ICON_ID and TITLE_ID,
 * each unique among the children of the layout that uses it.
 */
package com.oppo.mobad.biz.ui.splash.creative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.an.syssvc.pkg.PkgUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.SplashTextData;

/**
 * 开屏预加载视图
 */
public final class PreloadSplashCreative implements SplashPreloadView {
	private static final String TAG = "SplashPreLoad";

	/** 屏幕高度（dp） **/
	private static final int SCREEN_HEIGHT_TALL = 624;
	private static final int SCREEN_HEIGHT_MEDIUM = 584;
	private static final int SCREEN_HEIGHT_SHORT = 504;

	/**
	 * The icon box is always 40 x 40 dp, whether or not an icon drawable is found, so the text
	 * column's position does not depend on the icon.
	 */
	private static final int ICON_WIDTH = 40;
	private static final int ICON_HEIGHT = 40;

	/**
	 * Height in dp of the centered icon-and-text row; the row's width wraps its children.
	 */
	private static final int TITLE_ROW_HEIGHT = 50;

	/**
	 * Each id is referenced by a rule in one layout: TOP_BAR_ID in rootLayout, ICON_ID in the
	 * icon-and-text row, and TITLE_ID in the title column.
	 */
	private static final int TOP_BAR_ID = 1;
	private static final int ICON_ID = 2;

	private static final int TITLE_ID = 3;
	/**
	 * Text sizes are in sp and are applied with COMPLEX_UNIT_SP.
	 */
	private static final float TITLE_TEXT_SIZE = 22;
	private static final float DESC_TEXT_SIZE = 13;

	private static final String BACKGROUND_COLOR = "#f5f5f5";
	private static final String TITLE_COLOR = "#535353";
	private static final String DESC_COLOR = "#aaaaaa";
	/**
	 * Maximum widths in ems. Combined with single-line mode and end ellipsizing, a longer title or
	 * description is cut with an ellipsis instead of wrapping.
	 */
	private static final int TITLE_MAX_EMS = 9;
	private static final int DESC_MAX_EMS = 13;

	/**
	 * Gap in dp between the icon and the title column.
	 */
	private static final int TEXT_LEFT_MARGIN = 10;

	/** 上下文 **/
	private Context context;

	/** 标题和描述数据 **/
	private SplashTextData data;

	/** 开屏广告预加载根布局 **/
	private RelativeLayout rootLayout;

	/** 开屏预加载内容布局 **/
	private RelativeLayout contentLayout;

	/**
	 * 构造函数
	 *
	 * @param context Context上下文
	 * @param data 数据
	 */
	public PreloadSplashCreative(Context context, SplashTextData data) {
		this.context = context;
		this.data = data;
		this.rootLayout = new RelativeLayout(this.context);

		// The root and contentLayout use the same background color, so the top area and the
		// content read as one surface.
		rootLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 添加顶部区域
		RelativeLayout topView = new RelativeLayout(this.context);
		// The id lets contentLayout be placed below the top area.
		topView.setId(TOP_BAR_ID);
		// This is the same ratio rule as the base creative. Exactly 2.1111112 gives 624 dp,
		// exactly 2.0 gives 584 dp, and any other ratio gives 504 dp.
		float screenRatio = ScreenUtils.getScreenRatio(this.context);
		int screenHeight = SCREEN_HEIGHT_SHORT;
		if (2.1111112F == screenRatio) {
			screenHeight = SCREEN_HEIGHT_TALL;
		} else if (2.0F == screenRatio) {
			screenHeight = SCREEN_HEIGHT_MEDIUM;
		}
		RelativeLayout.LayoutParams topViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, screenHeight));
		// The top area has no children; it only reserves height.
		rootLayout.addView(topView, topViewLayoutParams);

		// Title and description are read once here, and nothing reads data again afterwards.
		String title = this.data.getTitle();
		String desc = this.data.getDesc();

		contentLayout = new RelativeLayout(this.context);
		contentLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

		RelativeLayout iconTitleContainer = new RelativeLayout(this.context);
		ImageView iconView = new ImageView(this.context);
		iconView.setId(ICON_ID);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);

		// This loads the icon of the host app's own package. When it returns null, the ImageView
		// stays empty but keeps its slot.
		final Drawable d = PkgUtils.getAppIcon(this.context,
				this.context.getPackageName());
		if (d != null) {
			iconView.setImageDrawable(d);
		}

		RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dip2px(this.context, ICON_WIDTH),
				ScreenUtils.dip2px(this.context, ICON_HEIGHT));
		// The icon is vertically centered in the 50 dp row.
		iconViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconTitleContainer.addView(iconView, iconViewLayoutParams);

		RelativeLayout titleLayout = new RelativeLayout(this.context);
		TextView titleView = new TextView(this.context);

		// Android's TextView shows a null title as empty text.
		titleView.setText(title);
		titleView.setId(TITLE_ID);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor(TITLE_COLOR));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
		titleView.setMaxEms(TITLE_MAX_EMS);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title sits at the top of its column, horizontally centered.
		titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(titleView, titleViewLayoutParams);

		TextView descView = new TextView(this.context);
		descView.setText(desc);
		descView.setGravity(Gravity.CENTER);
		descView.setTextColor(Color.parseColor(DESC_COLOR));
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
		descView.setMaxEms(DESC_MAX_EMS);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setSingleLine();

		RelativeLayout.LayoutParams descriptionViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The description is stacked under the title through BELOW TITLE_ID. ALIGN_PARENT_BOTTOM
		// also ties it to the bottom edge of the wrap_content column.
		descriptionViewLayoutParams.addRule(RelativeLayout.BELOW, TITLE_ID);
		descriptionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptionViewLayoutParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(descView, descriptionViewLayoutParams);

		RelativeLayout.LayoutParams titleLayoutParameters = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The text column sits to the right of the icon, 10 dp away.
		titleLayoutParameters.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		titleLayoutParameters.leftMargin = ScreenUtils.dip2px(this.context,
				TEXT_LEFT_MARGIN);

		iconTitleContainer.addView(titleLayout, titleLayoutParameters);

		RelativeLayout.LayoutParams iconTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				ScreenUtils.dip2px(this.context, TITLE_ROW_HEIGHT));
		// The row is centered both horizontally and vertically inside contentLayout.
		iconTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		contentLayout.addView(iconTitleContainer, iconTitleLayoutParams);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// BELOW the top area together with ALIGN_PARENT_BOTTOM stretches contentLayout from the
		// top area's bottom edge to the root's bottom. For example, on a 2.0 ratio screen it
		// covers everything below 584 dp.
		contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayoutParams.addRule(RelativeLayout.BELOW, TOP_BAR_ID);

		rootLayout.addView(contentLayout, contentLayoutParams);
	}

	/**
	 * 设置根布局
	 */
	private void rebuildLayout() {
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);

		// 添加顶部区域
		addTopBar();

		// 添加图标和标题描述区域
		addInfoLayout(data.getTitle(), data.getDesc());
	}

	/**
	 * 设置创意根布局中的Top区域：仅做占位用
	 */
	private void addTopBar() {
		RelativeLayout topView = new RelativeLayout(context);
		topView.setId(TOP_BAR_ID);
		RelativeLayout.LayoutParams topViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, getTopBarHeight()));
		rootLayout.addView(topView, topViewLayoutParams);
	}

	/**
	 * 获取开屏顶部区域高度
	 *
	 */
	private int getTopBarHeight() {
		int screenHeight = SCREEN_HEIGHT_SHORT;
		float screenRatio = ScreenUtils.getScreenRatio(context);
		if (2.1111112F == screenRatio) {
			screenHeight = SCREEN_HEIGHT_TALL;
		} else if (2.0F == screenRatio) {
			screenHeight = SCREEN_HEIGHT_MEDIUM;
		}
		return screenHeight;
	}

	/**
	 * 设置ICON、标题和描述信息布局区域
	 * <p></p>
	 * @param title 标题
	 * @param desc 描述
	 */
	private void addInfoLayout(String title, String desc) {
		contentLayout = new RelativeLayout(this.context);
		contentLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

		RelativeLayout iconTitleContainer = new RelativeLayout(this.context);

		// 添加ICON子视图
		addIcon(iconTitleContainer);

		// 添加标题描述信息
		addTextViews(iconTitleContainer, title, desc);

		RelativeLayout.LayoutParams iconTitleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(context, TITLE_ROW_HEIGHT));
		iconTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		contentLayout.addView(iconTitleContainer, iconTitleLayoutParams);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayoutParams.addRule(RelativeLayout.BELOW, TOP_BAR_ID);

		rootLayout.addView(contentLayout, contentLayoutParams);
	}

	/**
	 * 添加应用名和描述文本视图
	 * <p></p>
	 * @param iconTitleContainer 图标和标题容器视图
	 * @param title 标题
	 * @param desc 描述
	 */
	private void addTextViews(RelativeLayout iconTitleContainer, String title, String desc) {
		RelativeLayout titleLayout = new RelativeLayout(context);
		TextView titleView = new TextView(context);

		titleView.setText(title);
		titleView.setId(TITLE_ID);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor(TITLE_COLOR));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
		titleView.setMaxEms(TITLE_MAX_EMS);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(titleView, titleViewLayoutParams);

		TextView descView = new TextView(context);
		descView.setText(desc);
		descView.setGravity(Gravity.CENTER);
		descView.setTextColor(Color.parseColor(DESC_COLOR));
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
		descView.setMaxEms(DESC_MAX_EMS);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setSingleLine();

		RelativeLayout.LayoutParams descriptionViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionViewLayoutParams.addRule(RelativeLayout.BELOW, TITLE_ID);
		descriptionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptionViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(descView, descriptionViewLayoutParams);

		RelativeLayout.LayoutParams titleLayoutParameters = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParameters.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		titleLayoutParameters.leftMargin = ScreenUtils.dip2px(context, TEXT_LEFT_MARGIN);

		iconTitleContainer.addView(titleLayout, titleLayoutParameters);
	}

	/**
	 * 添加图标
	 *
	 * @param iconTitleContainer 图标和标题容器
	 */
	private void addIcon(RelativeLayout iconTitleContainer) {
		ImageView iconView = new ImageView(context);
		iconView.setId(ICON_ID);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);

		final Drawable d = PkgUtils.getAppIcon(context, context.getPackageName());
		if (d != null) {
			iconView.setImageDrawable(d);
		}

		RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dip2px(context, ICON_WIDTH),
				ScreenUtils.dip2px(context, ICON_HEIGHT));
		iconViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconTitleContainer.addView(iconView, iconViewLayoutParams);
	}

	/**
	 * 添加标题
	 * <p></p>
	 * @param titleLayout 标题布局
	 * @param title 标题
	 */
	private void addTitle(RelativeLayout titleLayout, String title) {
		TextView titleView = new TextView(context);

		titleView.setText(title);
		titleView.setId(TITLE_ID);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor(TITLE_COLOR));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE);
		titleView.setMaxEms(TITLE_MAX_EMS);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(titleView, titleViewLayoutParams);
	}



	/**
	 * 添加描述文本
	 * <p></p>
	 * @param titleLayout 标题布局
	 * @param desc 描述文本
	 */
	private void addDescription(RelativeLayout titleLayout, String desc) {
		TextView descView = new TextView(context);
		descView.setText(desc);
		descView.setGravity(Gravity.CENTER);
		descView.setTextColor(Color.parseColor(DESC_COLOR));
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESC_TEXT_SIZE);
		descView.setMaxEms(DESC_MAX_EMS);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setSingleLine();

		RelativeLayout.LayoutParams descriptionViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionViewLayoutParams.addRule(RelativeLayout.BELOW, TITLE_ID);
		descriptionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptionViewLayoutParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(descView, descriptionViewLayoutParams);
	}

	/**
	 * 获取根布局
	 */
	@Override
	public final RelativeLayout getRootLayout() {
		// The root holds both the top area and contentLayout.
		return rootLayout;
	}

	/**
	 * 获取内容布局
	 */
	@Override
	public final RelativeLayout getContentLayout() {
		// contentLayout is still a child of rootLayout, so Android requires removing it from there
		// before it can be added to another parent.
		return contentLayout;
	}

}
