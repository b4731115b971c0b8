/*
 * Shared base for splash ad views. It builds a full-screen white root layout, then lets a subclass
 * fill it through initView. A subclass creates containerLayout with id contentViewId; the add
 * methods then put a top-right skip or countdown button and a bottom banner in that container and
 * place the caller's content view below it. Touch listeners record down and up coordinates into
 * touchPositions, and click listeners report ad clicks or skips to the SplashAdListener. A
 * once-per-second countdown on the main-thread handler updates the button label and dismisses the
 * ad at zero. The shared clicked flag makes the first click or skip stop the countdown and ignore
 * later taps.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.creative.BaseAdView;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

/*****************************************************************
 * 描述 : 开屏跟视频开屏的基类
 *
 *****************************************************************/
public abstract class BaseSplashCreative extends BaseAdView{
    /*****************************************************************
    * log tag。
    *****************************************************************/
    private static final String TAG = "BaseSplashCreative";

    /*****************************************************************
    * 容器布局ID，内容视图位于其下方。
    *****************************************************************/
    protected static final int contentViewId = 1;

    protected final String skipTextFormat = "跳过 %1$d";  // 跳过字样(仅限于倒计时>0时)

    protected final String countdownTextFormat = "%1$d";  // 倒计时字样(仅限于倒计时>0时)

    protected final String skipImageName = "oppo_module_biz_ui_splash_skip_bn_img.png";  // 跳过按钮图片

    protected final String countdownImageName = "oppo_module_biz_ui_splash_countdown_bn_img.png";  // 倒计时按钮图片

    /**
     * Text colour of the countdown button label.
     */
    protected static final String textColorHex = "#ffffff";

    protected static final float skipTextSizeSp = 13;  // 跳过按钮字体大小

    protected static final int skipWidthDp = 64;  // 跳过按钮宽度

    protected static final int skipHeightDp = 27;  // 跳过按钮高度

    protected static final int countdownWidthDp = 30;  // 倒计时按钮宽度

    protected static final int countdownHeightDp = 30;  // 倒计时按钮高度

    protected static final int skipTopMarginDp = 22;  // 跳过按钮顶部margin

    protected static final int skipTopMarginLargeDp = 27;  // 跳过按钮较大顶部margin

    protected static final int skipRightMarginDp = 16;  // 跳过按钮右边margin

    protected static final int smallMarginDp = 15;

    protected static final int topHeightLarge = 624;  // 容器高度(大)

    protected static final int topHeightMedium = 584;  // 容器高度(中)

    protected static final int topHeightSmall = 504;  // 容器高度(小)

    protected static final int bannerHeightDp = 33;

    // 容器高度与屏幕高度的比例
    protected static final float screenRatio = 0.7875f;

    // 背景颜色
    protected static final String backgroundColorHex = "#ffffff";

    /*****************************************************************
    * 容器布局
    *****************************************************************/
    protected RelativeLayout containerLayout;

    /*****************************************************************
    * 倒计时
    *****************************************************************/
    protected int countdown;

    /*****************************************************************
    * 是否已点击
    *****************************************************************/
    protected boolean clicked = false;


    /*****************************************************************
    * 倒计时组件
    *****************************************************************/
    protected TextView countdownView;

    /*****************************************************************
    * 点击/展示回调函数
    *****************************************************************/
    protected SplashAdListener adListener;

    /*****************************************************************
    * Android应用上下文
    *****************************************************************/
    protected Context appContext;

    /**
     * Delay between an ad click and the dismiss callback.
     */
    private static final long dismissDelayMs = 500;

    /**
     * Assigned by startCountdown and by an ad click; both runnables below read it.
     */
    private AdItemData itemData;

    /**
     * Outermost layout. getRootLayout returns it, and it is the view passed to onAdShow; every
     * other view here is added under it.
     */
    protected RelativeLayout rootLayout;

    /**
     * Caller-supplied view; addContentView places it below the container.
     */
    protected View contentView;

    /**
     * Bound to the main looper, so the countdown and dismiss runnables run on the UI thread where
     * they can touch views. removeCallbacks only cancels what was posted to this same handler.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * createRootLayout must run before initView, because subclasses add their views to rootLayout.
     * Both run inside this constructor, before a subclass's own field initializers. So a subclass
     * field assigned in those overrides must not have an initializer, or the initializer would
     * overwrite it.
     */
    public BaseSplashCreative(Context context, SplashAdListener adListener, View contentView) {
        super(context);
        this.appContext = context;
        this.adListener = adListener;
        this.contentView = contentView;
        createRootLayout();
        initView();   // 由子类创建布局
    }

    /**
     * Full-size white background; the video base overrides this to also build its volume icon.
     */
    protected void createRootLayout() {
        rootLayout = new RelativeLayout(appContext);
        rootLayout.setBackgroundColor(Color.parseColor(backgroundColorHex));
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /*****************************************************************
     * 方法描述 : 移除根布局中的所有视图.
     *****************************************************************/
    @Override
    public final void clearViews() {
        // Removes the container, the content view and anything else added to the root; listeners
        // set on those views are left as they are.
        rootLayout.removeAllViews();
    }

    /**
     * Installs a touch listener that records the gesture and a click listener that reports it. For
     * a tap that goes down at (10, 20) and up at (12, 21), touchPositions holds {10, 20, 12, 21}
     * when onClick runs. A null view is ignored.
     */
    protected final void setClickListeners(final View view, final AdItemData adIData) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()
                            || MotionEvent.ACTION_UP == event.getAction()) {
                        //获取触摸位置
                        switch (event.getAction()) {
                            //按下
                            case MotionEvent.ACTION_DOWN:
                                touchPositions[0] = (int) event.getX();
                                touchPositions[1] = (int) event.getY();
                                break;
                            //抬起
                            case MotionEvent.ACTION_UP:
                                touchPositions[2] = (int) event.getX();
                                touchPositions[3] = (int) event.getY();
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs and onClick sees the coordinates from this same gesture.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the click with the last recorded touch points, then stops the
                    // countdown and ends the ad 500 ms later. After a click or a skip, taps do
                    // nothing.
                    if (clicked) {
                        return;
                    }
                    adListener.onAdClick(view, touchPositions, adIData);
                    if (null != countdownTask) {
                        handler.removeCallbacks(countdownTask);
                    }
                    clicked = true;
                    // The video creatives start their own countdown, so the clicked item is kept
                    // here for dismissTask.
                    itemData = adIData;
                    handler.postDelayed(dismissTask, dismissDelayMs);
                }
            });
        }
    }


    // 启动倒计时
    protected void startCountdown(AdItemData adIData) {
        // A null item is ignored: no countdown starts and no skip listener is set.
        if (adIData != null) {
            itemData = adIData;
            // Integer division truncates, so 5500 ms gives 5 seconds. Anything under 1000 ms gives
            // 0, and the first tick then dismisses at once.
            countdown = (int) (adIData.getCountdownMillis() / 1000);  // 倒计时秒数
            if (itemData.isSkippable()) {
                // Needs countdownView to exist already, so addSkipButton must be called first. For
                // a non-skippable item the button gets no listeners and only shows the count.
                setSkipClickListener(countdownView, itemData);
            }
            // post rather than postDelayed, so the first label appears on the next main-loop pass
            // instead of after a second.
            handler.post(countdownTask);
        }
    }

    /**
     * Each run shows the current count, decrements it and reschedules itself a second later. With
     * countdown 3, the labels 3, 2 and 1 appear at about 0, 1 and 2 seconds, and onAdDismiss fires
     * at about 3 seconds. Once clicked is true, a pending run does nothing and does not
     * reschedule.
     */
    private final Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (!clicked) {
                if (countdown > 0) {
                    LogTool.debug(TAG, "mCountdown=" + countdown);
                    if (itemData.isSkippable()) {
                        countdownView.setText(String.format(skipTextFormat, countdown));
                    } else {
                        countdownView.setText(String.format(countdownTextFormat, countdown));
                    }
                    countdown--;
                    handler.postDelayed(this, 1000);
                } else {
                    adListener.onAdDismiss(itemData);
                }
            }
        }
    };

    /**
     * Reads itemData when it runs, not when it is posted, so it dismisses with whatever item was
     * assigned last.
     */
    private final Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            adListener.onAdDismiss(itemData);
        }
    };

    /**
     * Replaces any listeners already on the view. A skip stops the countdown but posts no dismiss;
     * it only reports onSkipClick with the skip view and the recorded touch points. A null view is
     * ignored.
     */
    protected final void setSkipClickListener(final View view, final AdItemData adIData) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()
                            || MotionEvent.ACTION_UP == event.getAction()) {
                        //获取触摸位置
                        switch (event.getAction()) {
                            //按下
                            case MotionEvent.ACTION_DOWN:
                                touchPositions[0] = (int) event.getX();
                                touchPositions[1] = (int) event.getY();
                                break;
                            //抬起
                            case MotionEvent.ACTION_UP:
                                touchPositions[2] = (int) event.getX();
                                touchPositions[3] = (int) event.getY();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clicked) {
                        if (null != countdownTask) {
                            handler.removeCallbacks(countdownTask);
                        }
                        clicked = true;
                        adListener.onSkipClick(v, touchPositions, adIData);
                    }
                }
            });
        }
    }

    /**
     * Sets an empty string for null or empty text; a null view is ignored.
     */
    protected static void setTextOrEmpty(TextView view, String text) {
        if (view != null) {
            view.setText(StringTool.isNullOrEmpty(text) ? "" : text);
        }
    }

    /**
     * Rounds the scaled screen height to the nearest pixel. For example, 2340 × 0.7875 = 1842.75,
     * and adding 0.5 before truncating gives 1843.
     */
    protected static int getSplashHeight(Context appContext) {
        // 容器高度按屏幕高度的比例计算
        return (int)(ScreenUtils.getScreenHeight(appContext) * screenRatio + 0.5f);
    }

    /**
     * 按屏幕类型取不同大小的容器高度
     */
    private int computeContainerHeight() {
        // Shaped and curved screens are checked first, so a device that is both shaped and
        // full-screen gets the large height. Only devices matching none of the checks get the
        // small one.
        int tempHeight;
        if (SplashPreLoadLayout.isShapedScreen(context) || SplashPreLoadLayout.isCurvedScreen(context)) {
            tempHeight = topHeightLarge;
        } else if (SplashPreLoadLayout.isFullScreen(context)) {
            tempHeight = topHeightMedium;
        } else {
            tempHeight = topHeightSmall;
        }
        return tempHeight;
    }

    /**
     * Builds the banner through the inherited createBannerView and adds logoView at the
     * bottom-left of containerLayout, so the container must exist first.
     */
    protected final void addBottomBannerView(AdItemData imgSplashData) {
        createBannerView(imgSplashData);
        RelativeLayout.LayoutParams params = getBannerLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        containerLayout.addView(logoView, params);
    }

    /**
     * Creates a new countdownView each call, so it must run before startCountdown, which writes to
     * this view and attaches the skip listener to it. Skippable items get the 64×27 dp skip look;
     * other items get the 30×30 dp countdown look.
     */
    protected final void addSkipButton(AdItemData adIData) {
        countdownView = new TextView(appContext);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(Color.parseColor(textColorHex));
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, skipTextSizeSp);
        if (adIData.isSkippable()) {
            ViewUtils.setBackground(countdownView, AssetUtils.getDrawable(appContext
                    , skipImageName));
        } else {
            ViewUtils.setBackground(countdownView, AssetUtils.getDrawable(appContext
                    , countdownImageName));
        }
        final RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(appContext,
                adIData.isSkippable() ? skipWidthDp : countdownWidthDp), ScreenUtils.dip2px(appContext,
                adIData.isSkippable() ? skipHeightDp : countdownHeightDp));
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The top margin comes from getSkipMarginTop in dp and is converted to pixels here; the
        // right margin is always 16 dp.
        skipParams.topMargin = ScreenUtils.dip2px(appContext, getSkipMarginTop());
        skipParams.rightMargin = ScreenUtils.dip2px(appContext, skipRightMarginDp);
        containerLayout.addView(countdownView, skipParams);
    }

    /**
     * 27 dp on shaped or curved screens, 22 dp otherwise.
     */
    private int getSkipMarginTop() {
        if (SplashPreLoadLayout.isShapedScreen(context) || SplashPreLoadLayout.isCurvedScreen(context)) {
            return skipTopMarginLargeDp;
        } else {
            return skipTopMarginDp;
        }
    }

    /**
     * The BELOW rule anchors on id contentViewId, so the subclass's container must be a child of
     * rootLayout with that id for the content view to sit under it.
     */
    protected final void addContentView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, contentViewId);
        rootLayout.addView(contentView, params);
    }

    /**
     * Drops the view's listeners and takes it out of its parent; a null view is ignored.
     */
    protected static void releaseView(View view) {
        if (view != null) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

}
