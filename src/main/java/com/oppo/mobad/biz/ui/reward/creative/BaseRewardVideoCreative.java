/*
 * Builds the full-screen layout of a reward video ad: a black RelativeLayout holding the view of a
 * player supplied by the subclass, centred, with a logo, a volume toggle, a countdown/close button
 * and an action button pinned to the four corners. The margins for those four views depend on the
 * orientation at the moment they are attached. Subclasses supply the player, data binding and
 * play-state callbacks. They are expected to call setVideoDuration, then setCountSeconds,
 * attachViews and postCountRunnable or removeCountRunnable. A handler runnable ticks once a
 * second, rewriting the close button text and reporting progress. The listener classes in this
 * package share touchCoordinates and forward taps to the AdActionListener.
 */
package com.oppo.mobad.biz.ui.reward.creative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.cmn.base.util.state.StateUtil;
import com.oppo.cmn.module.ui.cmn.ImageTextButton;
import com.oppo.mobad.biz.ui.component.interaction.AdActionListener;
import com.oppo.mobad.biz.ui.component.video.player.VideoPlayer;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 激励视频广告基类
 */
public abstract class BaseRewardVideoCreative {
    private static final String TAG = "BaseRewardVideoCreative";

    // 广告标签
    protected static final int LOGO_WIDTH_DP = 33;
    protected static final int LOGO_HEIGHT_DP = 15;

    // 点击按钮宽高
    protected static final int CLICK_BUTTON_WIDTH_DP = 92;
    protected static final int CLICK_BUTTON_HEIGHT_DP = 30;
    // 关闭倒计时宽度
    protected static final int COUNT_CLOSE_WIDTH_DP = 85;
    // 关闭倒计时高度
    protected static final int COUNT_CLOSE_HEIGHT_DP = 32;

    // 音量按钮宽高
    protected static final int ICON_SIZE_DP = 30;
    /**
     * The volume button is a square the size of one icon, 30 dp on each side.
     */
    protected static final int VOLUME_BUTTON_SIZE_DP = ICON_SIZE_DP;

    /**
     * Left or right edge margins for landscape and portrait, chosen per call by the
     * create…LayoutParams methods.
     */
    protected static final int MARGIN_LANDSCAPE_DP = 13;
    protected static final int LOGO_TOP_MARGIN_LANDSCAPE_DP = 43;

    protected static final int MARGIN_PORTRAIT_DP = 17;
    protected static final int LOGO_TOP_MARGIN_PORTRAIT_DP = 35;


    protected static final int VOLUME_BOTTOM_MARGIN_LANDSCAPE_DP = 13;
    protected static final int COUNT_TOP_MARGIN_LANDSCAPE_DP = 33;
    protected static final int COUNT_MARGIN_PORTRAIT_DP = 17;

    protected static final int COUNT_TOP_MARGIN_PORTRAIT_DP = 26;

    protected static final int CLICK_BOTTOM_MARGIN_LANDSCAPE_DP = 13;
    /**
     * The click button reuses the general edge margin of each orientation.
     */
    protected static final int CLICK_MARGIN_LANDSCAPE_DP = MARGIN_LANDSCAPE_DP;

    protected static final int CLICK_MARGIN_PORTRAIT_DP = MARGIN_PORTRAIT_DP;
    protected static final int VOLUME_BOTTOM_MARGIN_PORTRAIT_DP = 15;

    /**
     * 倒计时右边距13
     */
    protected static final int CLOSE_MARGIN_LANDSCAPE_DP = 13;
    protected static final int SPARE_MARGIN_LANDSCAPE_DP = 13;
    protected static final int SPARE_MARGIN_PORTRAIT_DP = 17;

    protected static final int SPARE_BOTTOM_MARGIN_PORTRAIT_DP = 15;

    // 按钮文字大小（sp）
    protected static final float SCALE_LANDSCAPE_DP = 13.0F;
    /**
     * Despite the names, these are sp text sizes tied to buttons, not orientations: the close
     * button always uses 13 sp and the click button always uses 15 sp.
     */
    protected static final float SCALE_PORTRAIT_DP = 15.0F;

    // 倒计时颜色
    protected static final String COUNTDOWN_COLOR_HEX = "#ff5758";
    // 关闭文案颜色
    protected static final String CLOSE_TEXT_COLOR_HEX = "#f5f5f5";
    // 按钮文字颜色
    protected static final String BUTTON_TEXT_COLOR_HEX = "#ffffff";


    // 广告标签
    protected static final String LOGO_IMAGE_FILE = "oppo_module_biz_ui_reward_video_logo_img.png";

    // 关闭按钮、点击按钮（图片）
    protected static final String CLICK_BUTTON_NORMAL_IMAGE_FILE = "oppo_module_biz_ui_reward_video_click_bn_normal_img.png";
    protected static final String CLICK_BUTTON_PRESSED_IMAGE_FILE = "oppo_module_biz_ui_reward_video_click_bn_pressed_img.png";
    protected static final String COUNT_CLOSE_NORMAL_IMAGE_FILE = "oppo_module_biz_ui_reward_video_count_close_bn_normal_img.png";
    protected static final String COUNT_CLOSE_PRESSED_IMAGE_FILE = COUNT_CLOSE_NORMAL_IMAGE_FILE;

    // 声音开关（图片）
    protected static final String VOLUME_ON_IMAGE_FILE = "oppo_module_biz_ui_reward_video_volume_switch_on_img.png";
    protected static final String VOLUME_OFF_IMAGE_FILE = "oppo_module_biz_ui_reward_video_volume_switch_off_img.png";


    // 点击按钮的文案
    protected static final String ACTION_TEXT_CASE_1 = "点击查看";
    /**
     * getButtonText maps the first material's interaction type 1 to 6 onto these six texts, in
     * order.
     */
    protected static final String ACTION_TEXT_CASE_2 = "点击安装";
    protected static final String ACTION_TEXT_CASE_3 = "立即下载";
    protected static final String ACTION_TEXT_CASE_4 = "立刻打开";
    protected static final String ACTION_TEXT_CASE_5 = "查看详情";
    protected static final String ACTION_TEXT_CASE_6 = "秒开";

    // 广告容器
    protected RelativeLayout rootLayout;
    /** 激励播放回调监听 */
    protected AdActionListener listener;

    // 播放器
    protected VideoPlayer player;
    /**
     * The view returned by player.getView(), centred in rootLayout and passed as the source view
     * to onPlayProgress.
     */
    protected View playerView;

    // 可展示关闭文案前需播放的秒数
    protected int closeDelaySeconds;

    //  上下文、activity
    protected Context context;
    /**
     * Read once in the constructor to get the application context, so the referent must still be
     * alive when the object is built.
     */
    protected WeakReference<Activity> activityRef;

    // 按下、抬起时的触摸坐标
    protected int[] touchCoordinates = new int[4];

    // 广告标签
    protected ImageView logoView;

    /** 音量按钮 */
    protected ImageView volumeView;
    /** 音量是否开启 */
    protected boolean volumeOn = false;

    /** 点击按钮 */
    protected ImageTextButton clickButton;

    /** 退出按钮 */
    protected ImageTextButton closeButton;


    /** 是否开启循环执行 */
    protected boolean countRunnablePosted = false;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper. The
     * countdown runnable runs on that thread.
     */
    protected Handler handler = new Handler();

    // 广告数据
    protected AdItemData adItem;
    /**
     * Passed, together with adItem, to every AdActionListener callback made from this package.
     */
    protected MaterialFileData materialFile;

    // 关闭文案已展示
    protected boolean closeTextShown = false;
    // 视图已添加到容器
    protected boolean viewsAttached = false;

    /**
     * Whole seconds from setVideoDuration. While it is 0, buildCountdownText returns empty text.
     */
    protected long videoDuration;

    // 剩余展示时间
    protected int countdownSeconds;

    protected boolean reservedFlag = false;


    // 定时器
    private Runnable countRunnable = new Runnable() {
        // Each run while countdownSeconds is positive shows the current value, then decrements it,
        // reports progress and reposts itself one second later. Starting from 3, the close button
        // shows "3s", "2s" and "1s". The fourth run finds 0 and posts nothing more.
        public final void run() {
            if (countdownSeconds > 0) {
                // The text is built before the decrement, so it shows the value this tick started
                // with.
                closeButton.setText(buildCountdownText());
                --countdownSeconds;
                // Progress is reported as the player's raw position, not the countdown value.
                listener.onPlayProgress(playerView, adItem, materialFile, player.getCurrentPosition());
                handler.postDelayed(this, 1000L);
            }
        }
    };


    // 初始化
    public BaseRewardVideoCreative(WeakReference<Activity> activityRef, AdActionListener listener) {
        // initPlayer must come before initViews, because addPlayerView reads player.getView().
        this.activityRef = activityRef;
        // activityRef.get() must be non-null here. Only the application context is kept in the
        // fields used for views and assets.
        this.context = activityRef.get().getApplicationContext();
        this.listener = listener;
        initPlayer();
        initViews();
    }


    /**
     * 初始化播放器
     */
    private void initPlayer() {
        player = createPlayer();
        StateUtil.setState(context, 0);
    }


    /**
     * 初始化view
     */
    private void initViews() {
        // The four overlay views are built here but not yet added. attachViews adds them later,
        // above the player view.
        initButtons();

        rootLayout = new RelativeLayout(context);
        ViewUtils.setBackground(rootLayout, new ColorDrawable(Color.BLACK));
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addPlayerView();
    }


    private void initButtons() {
        // 初始化logo
        logoView = new ImageView(context);
        logoView.setScaleType(ScaleType.FIT_XY);
        logoView.setImageDrawable(AssetUtils.getDrawable(context, LOGO_IMAGE_FILE));
        // The logo, volume, close and click views all start GONE, so nothing overlays the video
        // until a subclass makes them visible.
        logoView.setVisibility(View.GONE);

        // 初始化声音按钮
        volumeView = new ImageView(context);
        volumeView.setScaleType(ScaleType.FIT_XY);
        // Starts with the "off" image to match the initial volumeOn = false.
        volumeView.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_OFF_IMAGE_FILE));
        volumeView.setVisibility(View.GONE);
        volumeView.setOnTouchListener(new VolumeButtonTouchListener(this));
        volumeView.setOnClickListener(new VolumeButtonClickListener(this));

        // 初始化关闭按钮
        closeButton = new ImageTextButton(context, COUNT_CLOSE_NORMAL_IMAGE_FILE, COUNT_CLOSE_NORMAL_IMAGE_FILE);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, SCALE_LANDSCAPE_DP);
        closeButton.setSingleLine();
        closeButton.setVisibility(View.GONE);
        closeButton.setOnTouchListener(new CloseButtonTouchListener(this));
        closeButton.setOnClickListener(new CloseButtonClickListener(this));

        // 初始化点击按钮
        clickButton = new ImageTextButton(context, CLICK_BUTTON_NORMAL_IMAGE_FILE, CLICK_BUTTON_PRESSED_IMAGE_FILE);
        clickButton.setGravity(Gravity.CENTER);
        clickButton.setTextColor(Color.parseColor(BUTTON_TEXT_COLOR_HEX));
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, SCALE_PORTRAIT_DP);
        clickButton.setSingleLine();
        clickButton.setVisibility(View.GONE);
        clickButton.setOnTouchListener(new ClickButtonTouchListener(this));
        clickButton.setOnClickListener(new ClickButtonClickListener(this));
    }


    /**
     * 添加播放器view到容器中
     */
    private void addPlayerView() {
        // The player view is the first child, so every overlay added afterwards draws on top of
        // it. It fills the width and is centred vertically at its own height.
        playerView = player.getView();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(playerView, lp);
    }


    /**
     * 添加按钮到广告容器中
     */
    protected final void attachViews() {
        // The viewsAttached guard stops a second call from adding views that already have a
        // parent. Any exception is logged and swallowed; if it happens before the flag is set, the
        // flag stays false.
        try {
            if (viewsAttached) {
                return;
            }
            // The order of addView calls sets the drawing order: logo, volume, close, then click
            // on top.
            rootLayout.addView(logoView, createLogoLayoutParams());
            rootLayout.addView(volumeView, createVolumeLayoutParams());
            rootLayout.addView(closeButton, createCountLayoutParams());
            rootLayout.addView(clickButton, createClickLayoutParams());
            viewsAttached = true;
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }


    /**
     * Removes the overlays and re-adds them so that attachViews builds fresh layout params for the
     * current orientation. Failures in either step are logged, not thrown.
     */
    private void refreshViews() {
        try {
            try {
                if (viewsAttached) {
                    rootLayout.removeView(logoView);
                    rootLayout.removeView(volumeView);
                    rootLayout.removeView(closeButton);
                    rootLayout.removeView(clickButton);
                    // The flag is cleared so the attachViews call below is not skipped by its
                    // guard.
                    viewsAttached = false;
                }
            } catch (Exception e) {
                LogTool.debug(TAG, "", e);
            }
            attachViews();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }


    /**
     * 对外提供view时调用
     * @return 广告容器
     */
    public final View getRootView() {
        // Returns the container holding the player and overlays. Adding it to a window or parent
        // is left to the caller.
        return rootLayout;
    }


    /**
     * 将所有【广告标签 ， 跳过按钮 ，声音按钮，点击按钮】 从广告容器中删除
     */
    private void detachViews() {
        // Removes the four overlays and clears viewsAttached, so a later attachViews call adds
        // them again.
        try {
            if (viewsAttached) {
                rootLayout.removeView(logoView);
                rootLayout.removeView(volumeView);
                rootLayout.removeView(closeButton);
                rootLayout.removeView(clickButton);
                viewsAttached = false;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }


    /**
     * Logo, 33×15 dp, pinned top-left. Landscape uses a 13 dp left and 43 dp top margin; portrait
     * uses 17 dp and 35 dp.
     */
    private RelativeLayout.LayoutParams createLogoLayoutParams() {
        int left, top;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, LOGO_WIDTH_DP),
                ScreenUtils.dip2px(context, LOGO_HEIGHT_DP));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (ScreenUtils.isLandscape(context)) {
            left = ScreenUtils.dip2px(context, MARGIN_LANDSCAPE_DP);
            top = ScreenUtils.dip2px(context, LOGO_TOP_MARGIN_LANDSCAPE_DP);
        } else {
            left = ScreenUtils.dip2px(context, MARGIN_PORTRAIT_DP);
            top = ScreenUtils.dip2px(context, LOGO_TOP_MARGIN_PORTRAIT_DP);
        }
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        return layoutParams;
    }


    /**
     * Countdown/close button, 85×32 dp, pinned top-right. Landscape uses a 13 dp right and 33 dp
     * top margin; portrait uses 17 dp and 26 dp.
     */
    private RelativeLayout.LayoutParams createCountLayoutParams() {
        int right, top;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, COUNT_CLOSE_WIDTH_DP),
                ScreenUtils.dip2px(context, COUNT_CLOSE_HEIGHT_DP));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (ScreenUtils.isLandscape(context)) {
            right = ScreenUtils.dip2px(context, CLOSE_MARGIN_LANDSCAPE_DP);
            top = ScreenUtils.dip2px(context, COUNT_TOP_MARGIN_LANDSCAPE_DP);
        } else {
            right = ScreenUtils.dip2px(context, COUNT_MARGIN_PORTRAIT_DP);
            top = ScreenUtils.dip2px(context, COUNT_TOP_MARGIN_PORTRAIT_DP);
        }
        layoutParams.rightMargin = right;
        layoutParams.topMargin = top;
        return layoutParams;
    }


    /**
     * Volume button, 30×30 dp, pinned bottom-left. Landscape uses 13 dp left and 13 dp bottom;
     * portrait uses 17 dp and 15 dp.
     */
    private RelativeLayout.LayoutParams createVolumeLayoutParams() {
        int left, bottom;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, VOLUME_BUTTON_SIZE_DP),
                ScreenUtils.dip2px(context, VOLUME_BUTTON_SIZE_DP));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (ScreenUtils.isLandscape(context)) {
            left = ScreenUtils.dip2px(context, SPARE_MARGIN_LANDSCAPE_DP);
            bottom = ScreenUtils.dip2px(context, VOLUME_BOTTOM_MARGIN_LANDSCAPE_DP);
        } else {
            left = ScreenUtils.dip2px(context, SPARE_MARGIN_PORTRAIT_DP);
            bottom = ScreenUtils.dip2px(context, VOLUME_BOTTOM_MARGIN_PORTRAIT_DP);
        }
        layoutParams.leftMargin = left;
        layoutParams.bottomMargin = bottom;
        return layoutParams;
    }


    /**
     * Click button, 92×30 dp, pinned bottom-right. Landscape uses 13 dp right and 13 dp bottom;
     * portrait uses 17 dp and 15 dp.
     */
    private RelativeLayout.LayoutParams createClickLayoutParams() {
        int right, bottom;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, CLICK_BUTTON_WIDTH_DP),
                ScreenUtils.dip2px(context, CLICK_BUTTON_HEIGHT_DP));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (ScreenUtils.isLandscape(context)) {
            right = ScreenUtils.dip2px(context, CLICK_MARGIN_LANDSCAPE_DP);
            bottom = ScreenUtils.dip2px(context, CLICK_BOTTOM_MARGIN_LANDSCAPE_DP);
        } else {
            right = ScreenUtils.dip2px(context, CLICK_MARGIN_PORTRAIT_DP);
            bottom = ScreenUtils.dip2px(context, SPARE_BOTTOM_MARGIN_PORTRAIT_DP);
        }
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        return layoutParams;
    }


    /**
     * Called from the base constructor, before any subclass constructor body runs, so subclass
     * fields still hold their default values at this point.
     */
    protected abstract VideoPlayer createPlayer();

    public abstract void bindData(AdItemData adItem, MaterialFileData materialFileData, String url);


    /**
     * Returns empty text unless the duration is known and the countdown is non-negative. With
     * duration 30 and closeDelaySeconds 5, a countdown of 28 gives "28s" alone, because 2 elapsed
     * seconds is less than 5. A countdown of 25 gives "25s\t关闭", because 5 elapsed seconds is at
     * least 5.
     */
    private SpannableStringBuilder buildCountdownText() {
        SpannableStringBuilder closeText = new SpannableStringBuilder();
        if (videoDuration > 0 && countdownSeconds >= 0) {
            String countdownText = Integer.toString(countdownSeconds) + "s";
            if (canShowCloseText()) {
                // Once set, closeTextShown is never cleared in this class.
                // CloseButtonClickListener checks it before forwarding a close tap.
                closeTextShown = true;
                closeText.append(countdownText + "\t关闭");
                // The first span covers only the "NNs" part, e.g. indices 0 to 3 for "25s". The
                // second span colours the tab and the close word.
                closeText.setSpan(new ForegroundColorSpan(Color.parseColor(COUNTDOWN_COLOR_HEX)), 0, countdownText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                closeText.setSpan(new ForegroundColorSpan(Color.parseColor(CLOSE_TEXT_COLOR_HEX)), countdownText.length(), closeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                closeText.append(countdownText);
                closeText.setSpan(new ForegroundColorSpan(Color.parseColor(COUNTDOWN_COLOR_HEX)), 0, countdownText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return closeText;
    }


    /**
     * Elapsed seconds are derived as videoDuration minus countdownSeconds. For example, duration
     * 15 and countdown 9 gives 6, which passes when closeDelaySeconds is 6 or less.
     * Package-private so the close click listener can apply the same rule.
     */
    final boolean canShowCloseText() {
        boolean ret = videoDuration - countdownSeconds >= closeDelaySeconds;
        LogTool.debug(TAG, "canShowCloseText=" + ret);
        return ret;
    }


    /**
     * Installs new close-button listener instances of the same kind as those set in initButtons.
     */
    private void bindCloseListeners() {
        closeButton.setOnTouchListener(new CloseButtonTouchListener(this));
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }


    /**
     * Installs new volume listener instances of the same kind as those set in initButtons.
     */
    private void bindVolumeListeners() {
        volumeView.setOnTouchListener(new VolumeButtonTouchListener(this));
        volumeView.setOnClickListener(new VolumeButtonClickListener(this));
    }


    /**
     * Installs new click-button listener instances of the same kind as those set in initButtons.
     */
    private void bindClickListeners() {
        clickButton.setOnTouchListener(new ClickButtonTouchListener(this));
        clickButton.setOnClickListener(new ClickButtonClickListener(this));
    }


    protected final void setButtonText(AdItemData adItem) {
        clickButton.setText(getButtonText(adItem));
    }


    /**
     * Uses only the first material of the ad, so the material list must hold at least one entry. A
     * null adItem, a null first material, or an interaction type outside 1 to 6 gives an empty
     * string.
     */
    private static String getButtonText(AdItemData adItem) {
        String actionText = "";
        if (adItem != null) {
            MaterialData materialData = adItem.getMaterialList().get(0);
            if (materialData != null) {
                int interactionType = materialData.getInteractionType();
                switch (interactionType) {
                    case 1:
                        actionText = ACTION_TEXT_CASE_1;
                        break;
                    case 2:
                        actionText = ACTION_TEXT_CASE_2;
                        break;
                    case 3:
                        actionText = ACTION_TEXT_CASE_3;
                        break;
                    case 4:
                        actionText = ACTION_TEXT_CASE_4;
                        break;
                    case 5:
                        actionText = ACTION_TEXT_CASE_5;
                        break;
                    case 6:
                        actionText = ACTION_TEXT_CASE_6;
                        break;
                }
            }
        }
        return actionText;
    }


    /**
     * The player reports milliseconds. Integer division truncates, so 15900 ms becomes 15 s. Call
     * this once the player knows the duration and before setCountSeconds, which depends on it.
     */
    protected final void setVideoDuration() {
        long duration = player.getDuration(); // 毫秒
        videoDuration = duration / 1000;  // 秒
        LogTool.debug(TAG, "setVideoDurationFromPlayer =" + videoDuration);
    }


    /**
     * The remaining seconds are whole duration seconds minus whole elapsed seconds. With duration
     * 15 and a position of 4300 ms, the elapsed value truncates to 4 and the countdown becomes 11.
     */
    protected final void setCountSeconds() {
        long pos = player.getCurrentPosition(); // 毫秒
        pos /= 1000;  // 秒
        countdownSeconds = (int) (videoDuration - pos);
        LogTool.debug(TAG, "setCountSecondsFromPlayer =" + countdownSeconds);
    }


    /**
     * Meant to be called by the host on rotation, so the overlays are rebuilt with the margins for
     * the new orientation.
     */
    public final void onConfigurationChanged() {
        LogTool.debug(TAG, "onConfigurationChanged");
        refreshViews();
    }


    /**
     * The flag stops a second post while one is pending, which would otherwise make the countdown
     * drop twice per second. It is synchronized so a post and a removal cannot interleave on the
     * flag.
     */
    protected final synchronized void postCountRunnable() {
        LogTool.debug(TAG, "postCountRunnable mHasPostCountRunable=" + countRunnablePosted);
        if (!countRunnablePosted) {
            handler.post(countRunnable);
            countRunnablePosted = true;
        }
    }


    /**
     * Cancels the pending tick and clears the flag, so a later postCountRunnable call starts the
     * countdown again from the current countdownSeconds.
     */
    protected final synchronized void removeCountRunnable() {
        LogTool.debug(TAG, "removeCountRunnable mHasPostCountRunable=" + countRunnablePosted);
        if (countRunnablePosted) {
            handler.removeCallbacks(countRunnable);
            countRunnablePosted = false;
        }
    }


    public abstract void onPlayStart();
    public abstract void onPlayPause();
    public abstract void onPlayEnd();


    /**
     * Swaps the image only when the state actually changes, and does nothing if the view is
     * missing. Unlike a tap on the button, this does not notify the listener.
     */
    public final void setVolumeOn(boolean volumeOn) {
        if (volumeView == null) {
            return;
        }
        if (volumeOn) {
            if (!this.volumeOn) {
                volumeView.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_ON_IMAGE_FILE));
                this.volumeOn = true;
            }
        } else if (this.volumeOn) {
            volumeView.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_OFF_IMAGE_FILE));
            this.volumeOn = false;
        }
    }
}
