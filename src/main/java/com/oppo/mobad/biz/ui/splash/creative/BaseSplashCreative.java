/*
 * Builds the shared frame of a splash ad and runs its countdown and click handling. The
 * constructor creates a full-size root layout, keeps the caller's content layout, then calls
 * initView. Helpers place the content, a logo and a skip or countdown button; the logo and button
 * go on overlayLayout, which must be set before those helpers are called. startCountdown posts a
 * task on the main-thread handler that reschedules itself each second, updates the button text and
 * reports dismissal at zero. The clicked flag is shared by the countdown, the ad-click listener
 * and the skip listener, so whichever acts first ends the countdown and later taps are ignored.
 */
package com.oppo.mobad.biz.ui.splash.creative;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.creative.BaseAdView;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;

/**
 * 开屏广告抽象基类
 */
public abstract class BaseSplashCreative extends BaseAdView {
	private static final String TAG = "BaseSplashCreative";

	/** 屏幕高度（dp） **/
	protected static final int SCREEN_HEIGHT_TALL = 624;
	protected static final int SCREEN_HEIGHT_MEDIUM = 584;
	protected static final int SCREEN_HEIGHT_SHORT = 504;

	/**
	 * Sizes are in dp. A skippable ad uses the 64 x 27 box and a countdown-only ad the 30 x 30
	 * box; addSkipButton picks one by adData.isSkippable().
	 */
	protected static final int SKIP_BUTTON_WIDTH = 64;
	protected static final int SKIP_BUTTON_HEIGHT = 27;
	protected static final int COUNTDOWN_BUTTON_WIDTH = 30;
	protected static final int COUNTDOWN_BUTTON_HEIGHT = 30;

	protected static final int LOGO_WIDTH = 33;
	protected static final int LOGO_HEIGHT = 15;

	protected static final int BUTTON_RIGHT_MARGIN = 16;
	protected static final int BUTTON_TOP_MARGIN = 22;
	/**
	 * getButtonTopMargin uses 26 only when the screen ratio equals exactly 2.1111112, and 22 for
	 * every other ratio.
	 */
	protected static final int BUTTON_TOP_MARGIN_TALL = 26;
	/** 按钮文字大小（sp） **/
	protected static final float BUTTON_TEXT_SIZE = 13;
	/**
	 * addContentLayout places the content below the root child that has this id.
	 */
	protected static final int CONTENT_VIEW_ID = 1;

	protected static final String TEXT_COLOR_WHITE = "#ffffff";
	/**
	 * With remainingSeconds 5, a skippable ad shows "跳过 5" and a countdown-only ad shows "5".
	 */
	protected final String SKIP_TEXT_FORMAT = "跳过 %1$d";
	protected final String COUNTDOWN_TEXT_FORMAT = "%1$d";

	/** 跳过按钮背景 **/
	protected final String SKIP_BUTTON_IMAGE = "oppo_module_biz_ui_splash_skip_bn_img.png";
	protected final String COUNTDOWN_BUTTON_IMAGE = "oppo_module_biz_ui_splash_countdown_bn_img.png";
	protected final String LOGO_IMAGE_NAME = "oppo_module_biz_ui_splash_logo_img.png";

	/** 点击后延迟结束开屏的时间 **/
	private static final long CLICK_DELAY_MS = 500;

	/** 上下文 **/
	protected Context context;


	/** 开屏回调 **/
	protected SplashAdListener callback;

	/** 开屏广告根布局 **/
	protected RelativeLayout rootLayout;
	/** 开屏内容布局 **/
	protected RelativeLayout contentLayout;

	/** 开屏覆盖层，显示LOGO和跳过按钮 **/
	protected RelativeLayout overlayLayout;

	/** 是否已经点击 **/
	boolean clicked = false;


	/** 跳过按钮 **/
	protected TextView skipView;

	/** 开屏广告数据 **/
	private AdItemData adData;

	/** 开屏倒计时 **/
	private int remainingSeconds;

	/** 倒计时任务 **/
	private final Runnable countdownTask = new Runnable() {
		@Override
		public final void run() {
			// Each run shows the current count, then decrements and reschedules itself one second
			// later. At 0 it closes. With 3 seconds the button reads 3, 2, 1 and onAdDismiss fires on
			// the fourth run, about 3 s after start. Once clicked is set the chain stops without
			// closing, and finishTask or the skip does the close instead.
			if (!clicked) {
				if (remainingSeconds > 0) {
					if (adData.isSkippable()) {
						skipView.setText(String.format(SKIP_TEXT_FORMAT,
								remainingSeconds));
					} else {
						skipView.setText(String.format(COUNTDOWN_TEXT_FORMAT,
								remainingSeconds));
					}
					remainingSeconds--;
					handler.postDelayed(this, 1000L);
				} else {
					// Reached once remainingSeconds is 0. If the ad's countdown was under 1000 ms,
					// this happens on the very first run, so the ad closes at once.
					callback.onAdDismiss(adData);
				}
			}
		}
	};
	/** 退出任务 **/
	private final Runnable finishTask = new Runnable() {
		@Override
		public final void run() {
			// Runs 500 ms after an ad click and dismisses whatever the count is. The countdown
			// chain has already stopped because clicked is set.
			callback.onAdDismiss(adData);
		}
	};
	/**
	 * The handler is bound to the main looper, so countdownTask and finishTask run on the UI
	 * thread, where setting skipView's text and calling the listener may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 构造函数
	 *
	 * @param context Context上下文
	 * @param callback 回调
	 * @param contentLayout 开屏内容布局
	 */
	public BaseSplashCreative(Context context, SplashAdListener callback, RelativeLayout contentLayout) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.contentLayout = contentLayout;
		// The root exists before initView runs, so initView can already reach rootLayout.
		this.rootLayout = new RelativeLayout(this.context);
		this.rootLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		initView();
	}

	/**
	 * 创建根布局
	 */
	private void createRootLayout() {
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
	}

	/**
	 * 绑定单击事件：回调点击，并在延迟后结束开屏
	 *
	 * @param v 视图
	 * @param adData 开屏广告
	 */
	protected final void bindAdClick(View v, final AdItemData adData) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					// A second tap, or a tap after a skip, does nothing.
					if (clicked) {
						return;
					}
					// onAdClick always comes before onAdDismiss. The dismissal is posted 500 ms
					// later as finishTask, and setting clicked stops the countdown from dismissing
					// first.
					callback.onAdClick(v, touchPositions, adData);
					clicked = true;
					handler.postDelayed(finishTask, 500L);
				}
			});
		}
	}

	/**
	 * 开始倒计时
	 *
	 * @param adData 开屏广告
	 */
	protected final void startCountdown(final AdItemData adData) {
		if (adData != null) {
			this.adData = adData;
			// The value is truncated to whole seconds: 3500 ms gives 3, and anything below 1000 ms
			// gives 0.
			this.remainingSeconds = (int) (adData.getCountdownMillis() / 1000);
			// Only a skippable ad gets a skip listener; a countdown-only button ignores taps.
			// skipView is read here, so addSkipButton must run first for the button to respond.
			if (this.adData.isSkippable()) {
				final View countdownBtn = this.skipView;
				if (countdownBtn != null) {
					countdownBtn
							.setOnClickListener(new View.OnClickListener() {
								public final void onClick(View v) {
									if (!clicked) {
										// A skip tap after an ad click is ignored, and the pending
										// finishTask still closes. Setting clicked ends the
										// countdown chain, as an ad click does.
										clicked = true;
										callback.onSkipClick(v, touchPositions, adData);
									}
								}
							});
				}
			}
			// The task is posted rather than run directly, so the first text update happens in a
			// later pass of the main loop.
			handler.post(countdownTask);
		}
	}

	/**
	 * 绑定单击事件：未点击过时回调跳过
	 *
	 * @param v 视图
	 * @param adData 广告数据
	 */
	private void bindSkipClick(View v, final AdItemData adData) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (!clicked) {
						callback.onSkipClick(v, touchPositions, adData);
					}
				}
			});
		}
	}

	/**
	 * 设置文本
	 *
	 * @param textView TextView
	 * @param text 文本字符串
	 */
	protected static void setTextIfNotEmpty(TextView textView, String text) {
		// Null or empty text leaves the view's current text unchanged.
		if (!StringTool.isNullOrEmpty(text)) {
			textView.setText(text);
		}
	}

	/**
	 * 获取屏幕高度类别
	 */
	protected final int getScreenHeightRes() {
		// Returns a height in dp. The default is the short height; only an exact float match of
		// the ratio to 2.1111112 or 2.0 picks 624 or 584.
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
	 * 添加LOGO
	 */
	protected final void addLogo() {
		// The logo sits at overlayLayout's bottom-left corner at 33 x 15 dp.
		logoView = new ImageView(context);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		logoBitmap = AssetUtils.getBitmap(context, LOGO_IMAGE_NAME);
		logoView.setImageBitmap(logoBitmap);
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dip2px(context, LOGO_WIDTH),
				ScreenUtils.dip2px(context, LOGO_HEIGHT));
		logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		overlayLayout.addView(logoView, logoLayoutParams);
	}

	/**
	 * 添加跳过按钮
	 */
	protected final void addSkipButton(AdItemData adData) {
		// Each call creates a new TextView as skipView, and the countdown task later writes its
		// text.
		skipView = new TextView(context);
		skipView.setGravity(Gravity.CENTER);
		skipView.setTextColor(Color.parseColor(TEXT_COLOR_WHITE));
		skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);

		// 可跳过与仅倒计时使用不同的背景
		if (adData.isSkippable()) {
			skipView.setBackground(AssetUtils.getDrawable(context, SKIP_BUTTON_IMAGE));
		} else {
			skipView.setBackground(AssetUtils.getDrawable(context, COUNTDOWN_BUTTON_IMAGE));
		}

		RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dip2px(context, adData.isSkippable() ? SKIP_BUTTON_WIDTH
						: COUNTDOWN_BUTTON_WIDTH),
				ScreenUtils.dip2px(context, adData.isSkippable() ? SKIP_BUTTON_HEIGHT
						: COUNTDOWN_BUTTON_HEIGHT));
		skipBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// For example, a ratio of exactly 2.1111112 gives a 26 dp top margin; every other ratio
		// gives 22 dp.
		skipBtnLayoutParams.topMargin = ScreenUtils.dip2px(context, getButtonTopMargin());
		skipBtnLayoutParams.rightMargin = ScreenUtils.dip2px(context, BUTTON_RIGHT_MARGIN);

		overlayLayout.addView(skipView, skipBtnLayoutParams);
	}

	private int getButtonTopMargin() {
		return ScreenUtils.getScreenRatio(context) == 2.1111112F ? BUTTON_TOP_MARGIN_TALL
				: BUTTON_TOP_MARGIN;
	}

	/**
	 * 添加开屏内容视图
	 */
	protected final void addContentLayout() {
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, CONTENT_VIEW_ID);

		rootLayout.addView(contentLayout, contentLayoutParams);
	}

	/**
	 * 获取展示View视图
	 *
	 * @return 视图
	 */
	@Override
	public final RelativeLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * 清空展示View视图
	 */
	@Override
	public final void clearViews() {
		// This removes every child of the root, contentLayout included.
		rootLayout.removeAllViews();
	}
}
