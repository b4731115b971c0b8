/*
 * Builds the screen of a reward video ad and drives its controls. The constructor gets a muted
 * player from the subclass hook createPlayer and a black full-screen RelativeLayout holding the
 * player view. It also creates overlay widgets, all hidden; addOverlayViews later attaches the
 * logo tip, volume button, close button and a bottom bar chosen by orientation and end-card
 * material. A main-thread Runnable counts countdownSeconds down once per second, reports progress
 * and redraws the close button label. Clicks, the back key and package matches go to the
 * AdActionListener with the current playback position, and appInstalled chooses an open-app or
 * creative-click report.
 */
package com.oppo.mobad.biz.ui.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.cmn.module.ui.cmn.ImageTextButton;
import com.oppo.mobad.biz.ui.component.interaction.AdActionListener;
import com.oppo.mobad.biz.ui.component.interaction.overlay.GestureOverlayController;
import com.oppo.mobad.biz.ui.component.interaction.overlay.OverlayController;
import com.oppo.mobad.biz.ui.component.video.player.VideoPlayer;
import com.oppo.mobad.biz.ui.creative.rewardvideo.callback.ClickCallback;
import com.oppo.mobad.biz.ui.creative.rewardvideo.widget.DownloadButtonView;
import com.oppo.mobad.biz.ui.creative.rewardvideo.widget.VideoEndCardView;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 激励视频广告创意基类
 */
public abstract class BaseRewardVideoCreative implements DialogInterface.OnKeyListener, ClickCallback {

    private static final String TAG = "BaseRewardVideoCreative";

    /**
     * Button labels returned by getClickButtonText, chosen by the first material's interaction
     * type 1 to 6; TEXT_OPEN_NOW is also used for every ad whose app is installed.
     */
    protected static final String TEXT_VIEW_DETAIL = "点击查看";
    protected static final String TEXT_INSTALL = "点击安装";
    protected static final String TEXT_DOWNLOAD_NOW = "立即下载";
    protected static final String TEXT_OPEN_NOW = "立刻打开";
    protected static final String TEXT_VIEW_DETAILS = "查看详情";
    protected static final String TEXT_QUICK_OPEN = "秒开";

    /**
     * Parsed with Color.parseColor when text is styled: red marks the countdown seconds and light
     * gray the close word in buildCountdownText, gray is the tip text colour, white the click
     * button text.
     */
    protected static final String TEXT_COLOR_RED = "#ff5758";
    private static final String TEXT_COLOR_GRAY = "#b3b3b3";
    protected static final String TEXT_COLOR_LIGHT_GRAY = "#f5f5f5";
    protected static final String TEXT_COLOR_WHITE = "#ffffff";

    /**
     * Text sizes in sp, applied through TypedValue.COMPLEX_UNIT_SP so they follow the user's font
     * scale.
     */
    protected static final float CLOSE_TEXT_SIZE = 13f;
    protected static final float CLICK_TEXT_SIZE = 15f;
    private static final float TIP_TEXT_SIZE = 8f;

    /**
     * Tip padding in dp on all four sides; TIP_MAX_EMS caps the width of the single-line tip, and
     * longer text is ellipsized at the end.
     */
    private static final int TIP_PADDING = 2;

    private static final int TIP_MAX_EMS = 6;

    /**
     * Asset file names resolved through AssetUtils or ImageTextButton; the .9.png suffix marks the
     * logo background as a nine-patch, so it stretches around the logo text.
     */
    protected static final String CLOSE_BUTTON_NORMAL_IMAGE = "oppo_module_biz_ui_reward_video_count_close_bn_normal_img.png";
    protected static final String CLOSE_BUTTON_IMAGE_ALT = "oppo_module_biz_ui_reward_video_count_close_bn_normal_img.png";
    protected static final String CLICK_BUTTON_NORMAL_IMAGE = "oppo_module_biz_ui_reward_video_click_bn_normal_img.png";
    protected static final String CLICK_BUTTON_PRESSED_IMAGE = "oppo_module_biz_ui_reward_video_click_bn_pressed_img.png";
    protected static final String LOGO_BACKGROUND_IMAGE = "oppo_module_biz_ui_cmn_logo_bg_img.9.png";

    /**
     * Swapped by setSoundOn and VolumeButtonClickListener so the icon always matches the player
     * volume they set.
     */
    protected static final String VOLUME_ON_IMAGE = "oppo_module_biz_ui_cmn_volume_switch_on_img.png";
    protected static final String VOLUME_OFF_IMAGE = "oppo_module_biz_ui_cmn_volume_switch_off_img.png";

    // 各控件的大小与边距（dp）
    protected static final int LOGO_WIDTH = 33;
    protected static final int LOGO_HEIGHT = 15;
    protected static final int VOLUME_BOTTOM_MARGIN_MEDIUM = 15;
    /**
     * Height of the full-width portrait bottom bar; the portrait volume margin adds it so the
     * button sits above the bar, e.g. 13 + 57 = 70 dp.
     */
    protected static final int TIP_BAR_HEIGHT = 57;
    protected static final int LOGO_LEFT_MARGIN_PORTRAIT = 13;
    protected static final int LOGO_TOP_MARGIN_PORTRAIT = 43;
    protected static final int CLOSE_MARGIN_SMALL = 13;

    protected static final int CLOSE_BUTTON_WIDTH = 85;
    protected static final int CLOSE_BUTTON_HEIGHT = 32;
    protected static final int CLICK_BUTTON_WIDTH = 92;
    protected static final int CLICK_BUTTON_HEIGHT = 30;
    protected static final int TIP_ICON_SIZE = 30;
    protected static final int VOLUME_BUTTON_SIZE = 30;

    protected static final int FULL_ANGLE_DEGREES = 360;
    protected static final int LOGO_TOP_MARGIN = 35;
    protected static final int CLOSE_TOP_MARGIN_ALT = 33;
    protected static final int CLOSE_TOP_MARGIN_LANDSCAPE = 26;
    protected static final int VOLUME_MARGIN_SMALL = 13;
    protected static final int VOLUME_BOTTOM_MARGIN_SMALL = 13;
    protected static final int CLICK_MARGIN_SMALL = 13;
    protected static final int CLICK_MARGIN_SMALL_ALT = 13;
    protected static final int MARGIN_MEDIUM = 17;
    protected static final int VOLUME_MARGIN_MEDIUM = 17;
    protected static final int ALT_MARGIN_MEDIUM = 17;
    protected static final int CLICK_BOTTOM_MARGIN = 15;
    protected static final int CLICK_MARGIN_MEDIUM = 17;

    /**
     * Ticks on the main looper while countdownSeconds > 0: draws the current value, then
     * decrements it, reports playback progress and reschedules itself one second later. Drawing
     * comes before the decrement, so with 3 left the button shows 3s, 2s, 1s, and the fourth tick,
     * at 0, draws the close word alone and does not reschedule. A negative count draws nothing and
     * ends the chain.
     */
    private Runnable countRunnable = new Runnable() {
        @Override
        public final void run() {
            if (countdownSeconds > 0) {
                closeButton.setText(buildCountdownText());
                countdownSeconds--;
                adListener.onPlayProgress(playerView, adItem, materialFile, player.getCurrentPosition());
                mainHandler.postDelayed(this, 1000L);
            } else if (0 == countdownSeconds) {
                closeButton.setText(buildCountdownText());
            }
        }
    };

    /**
     * Held weakly so the ad does not keep the activity alive; the constructor dereferences it at
     * once, so it must still hold an activity at construction time.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Application context taken from the activity; used to create every view and to resolve dp
     * sizes and orientation.
     */
    protected Context context;

    protected VideoPlayer player;

    protected AdActionListener adListener;

    protected OverlayController overlayController;

    protected AdItemData adItem;

    protected MaterialFileData materialFile;

    /**
     * Last down x, y at indexes 0 and 1 and last up x, y at 2 and 3, filled by the touch listener
     * in bindClickListeners and passed along with click, close and volume reports.
     */
    protected int[] touchPoints = new int[4];

    /**
     * Set by onMaterialMatched; once true, clicks report onOpenAppClick and button texts become
     * the open-now label.
     */
    protected boolean appInstalled = false;

    /**
     * Starts false to match the muted player and the off icon set up in the constructor;
     * setSoundOn and the volume click listener keep icon, volume and this flag in step.
     */
    protected boolean soundOn = false;

    /**
     * 等待几秒才可关闭广告
     */
    protected int minCloseSeconds;

    /**
     * 倒计时秒数
     */
    protected int countdownSeconds;

    /**
     * ui主线程的handler
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 视频总时长（秒）
     */
    protected long videoDurationSeconds;
    /**
     * Guards the attach and remove steps so the overlay views are attached at most once between
     * removals; adding a view that already has a parent throws an IllegalStateException.
     */
    protected boolean tipBarAdded = false;
    /**
     * Set once buildCountdownText has drawn the seconds-plus-close label; CloseButtonClickListener
     * also requires it, so no close is accepted before that label has appeared.
     */
    protected boolean closeTextShown = false;
    /**
     * Tracks whether countRunnable is queued, so postCountRunnable does not start a second chain
     * that would tick twice a second.
     */
    protected boolean countRunnablePosted = false;
    protected View playerView;
    protected TextView tipText;
    protected Drawable logoDrawable;
    /**
     * End-card helpers built with this object as their ClickCallback; their views are the
     * candidates for the portrait bottom bar chosen in selectTipBar.
     */
    protected VideoEndCardView videoEndCard;
    protected DownloadButtonView imageEndCard;
    protected ImageView volumeButton;
    protected ImageTextButton clickButton;
    protected View imageEndCardView;
    protected View videoEndCardView;
    /**
     * Whichever view selectTipBar picked: clickButton, one of the end-card views, or null when
     * none applies.
     */
    protected View tipBar;
    protected RelativeLayout rootLayout;
    protected ImageTextButton closeButton;

    /**
     * Builds the player, end cards, overlay widgets and root layout in that order. createPlayer is
     * an abstract hook called from this constructor, so it runs before the subclass's own field
     * initialisers and must not rely on them.
     */
    public BaseRewardVideoCreative(WeakReference<Activity> activityRef, AdActionListener actionListener) {
        this.activityRef = activityRef;
        this.context = activityRef.get().getApplicationContext();
        this.adListener = actionListener;
        // Playback starts silent, matching soundOn=false and the off icon loaded below.
        player = createPlayer();
        // Playback starts silent, matching soundOn=false and the off icon loaded below.
        player.setVolume(0.0F);
        videoEndCard = new VideoEndCardView(context, this);
        imageEndCard = new DownloadButtonView(context, this);
        // Checked again because a weak reference can be cleared at any time; without an activity
        // no gesture overlay exists and showOverlay and hideOverlay do nothing.
        if (null != this.activityRef.get()) {
            overlayController = new GestureOverlayController(this.activityRef.get());
            overlayController.setClickCallback(this);
        }
        tipText = new TextView(context);
        tipText.setPadding(ScreenUtils.dip2px(context, TIP_PADDING), ScreenUtils.dip2px(context, TIP_PADDING),
                ScreenUtils.dip2px(context, TIP_PADDING), ScreenUtils.dip2px(context, TIP_PADDING));
        tipText.setTextColor(Color.parseColor(TEXT_COLOR_GRAY));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIP_TEXT_SIZE);
        tipText.setGravity(Gravity.CENTER);
        tipText.setMaxEms(TIP_MAX_EMS);
        tipText.setEllipsize(TextUtils.TruncateAt.END);
        tipText.setSingleLine();
        // Every overlay widget starts GONE; showTipBar reveals the bottom bar after it is
        // attached.
        tipText.setVisibility(View.GONE);
        volumeButton = new ImageView(context);
        volumeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        volumeButton.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_OFF_IMAGE));
        volumeButton.setVisibility(View.GONE);
        volumeButton.setOnTouchListener(new VolumeButtonTouchListener(this));
        volumeButton.setOnClickListener(new VolumeButtonClickListener(this));
        // The close button uses one image for both states; its text is filled in by countRunnable
        // through buildCountdownText.
        closeButton = new ImageTextButton(context, CLOSE_BUTTON_NORMAL_IMAGE, CLOSE_BUTTON_NORMAL_IMAGE);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CLOSE_TEXT_SIZE);
        closeButton.setSingleLine();
        closeButton.setVisibility(View.GONE);
        closeButton.setOnTouchListener(new CloseButtonTouchListener(this));
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
        clickButton = new ImageTextButton(context, CLICK_BUTTON_NORMAL_IMAGE,
                CLICK_BUTTON_PRESSED_IMAGE);
        clickButton.setGravity(Gravity.CENTER);
        clickButton.setTextColor(Color.parseColor(TEXT_COLOR_WHITE));
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CLICK_TEXT_SIZE);
        clickButton.setSingleLine();
        clickButton.setVisibility(View.GONE);
        // The end-card views are read here, so videoEndCard and imageEndCard must already exist.
        videoEndCardView = videoEndCard.getView();
        videoEndCardView.setVisibility(View.GONE);
        imageEndCardView = imageEndCard.getView();
        imageEndCardView.setVisibility(View.GONE);
        rootLayout = new RelativeLayout(context);
        // Black background fills whatever area the centred player view leaves uncovered.
        ViewUtils.setBackground(rootLayout, new ColorDrawable(Color.BLACK));
        RelativeLayout.LayoutParams rootLayoutLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutLp);
        playerView = player.getView();
        // Player view is full width with its own height and centred, added first so overlay views
        // added later draw on top of it.
        RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        playerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(playerView, playerViewParams);
    }

    /**
     * Creates a muted player, both end cards and, when the activity is still reachable, a gesture
     * overlay that reports clicks to onAdClick.
     */
    private void initPlayer() {
        player = createPlayer();
        player.setVolume(0.0F);
        videoEndCard = new VideoEndCardView(context, this);
        imageEndCard = new DownloadButtonView(context, this);
        if (null != activityRef.get()) {
            overlayController = new GestureOverlayController(activityRef.get());
            overlayController.setClickCallback(this);
        }
    }

    /**
     * Rebuilds the overlay widgets, then a new black root layout, then attaches the player view;
     * it reads the end cards and player, so initPlayer's objects must exist first.
     */
    private void initViews() {
        createOverlayViews();
        rootLayout = new RelativeLayout(context);
        ViewUtils.setBackground(rootLayout, new ColorDrawable(Color.BLACK));
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addPlayerView();
    }

    /**
     * Creates every overlay widget hidden, with listeners attached through bindVolumeListeners and
     * bindCloseListeners; videoEndCard and imageEndCard must be non-null because their views are
     * read.
     */
    private void createOverlayViews() {
        tipText = new TextView(context);
        tipText.setPadding(ScreenUtils.dip2px(context, TIP_PADDING), ScreenUtils.dip2px(context, TIP_PADDING),
                ScreenUtils.dip2px(context, TIP_PADDING), ScreenUtils.dip2px(context, TIP_PADDING));
        tipText.setTextColor(Color.parseColor(TEXT_COLOR_GRAY));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIP_TEXT_SIZE);
        tipText.setGravity(Gravity.CENTER);
        tipText.setMaxEms(TIP_MAX_EMS);
        tipText.setEllipsize(TextUtils.TruncateAt.END);
        tipText.setSingleLine();
        tipText.setVisibility(View.GONE);
        volumeButton = new ImageView(context);
        volumeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        volumeButton.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_OFF_IMAGE));
        volumeButton.setVisibility(View.GONE);
        bindVolumeListeners();
        closeButton = new ImageTextButton(context, CLOSE_BUTTON_NORMAL_IMAGE, CLOSE_BUTTON_IMAGE_ALT);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CLOSE_TEXT_SIZE);
        closeButton.setSingleLine();
        closeButton.setVisibility(View.GONE);
        bindCloseListeners();
        clickButton = new ImageTextButton(context, CLICK_BUTTON_NORMAL_IMAGE,
                CLICK_BUTTON_PRESSED_IMAGE);
        clickButton.setGravity(Gravity.CENTER);
        clickButton.setTextColor(Color.parseColor(TEXT_COLOR_WHITE));
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CLICK_TEXT_SIZE);
        clickButton.setSingleLine();
        clickButton.setVisibility(View.GONE);
        videoEndCardView = videoEndCard.getView();
        videoEndCardView.setVisibility(View.GONE);
        imageEndCardView = imageEndCard.getView();
        imageEndCardView.setVisibility(View.GONE);
    }

    /**
     * Needs both rootLayout and player set; the player view is centred in the root.
     */
    private void addPlayerView() {
        playerView = player.getView();
        RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        playerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(playerView, playerViewParams);
    }

    /**
     * 创建player
     *
     * @return 返回VideoPlayer
     */
    protected abstract VideoPlayer createPlayer();

    /**
     * 绑定数据
     */
    public abstract void bindData(AdItemData item, MaterialFileData materialFileData, String playUrl);

    /**
     * 开始播放回调
     */
    public abstract void onPlayStart();

    /**
     * 暂停播放回调
     */
    public abstract void onPlayPause();

    /**
     * 播放结束
     */
    public abstract void onPlayEnd();

    /**
     * Changes volume, icon and flag only when the requested state differs from soundOn, and does
     * nothing if volumeButton is null. Unlike the volume click listener it reports nothing to
     * adListener.
     */
    public final void setSoundOn(boolean soundOn) {
        if (volumeButton != null) {
            if (soundOn) {
                if (!this.soundOn) {
                    player.setVolume(1.0F);
                    volumeButton.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_ON_IMAGE));
                    this.soundOn = true;
                }
            } else if (this.soundOn) {
                player.setVolume(0.0F);
                volumeButton.setImageDrawable(AssetUtils.getDrawable(context, VOLUME_OFF_IMAGE));
                this.soundOn = false;
            }
        }
    }

    /**
     * Called back by the overlay controller and by the image end card's button. Listener exceptions
     * are logged and swallowed so they do not escape into touch dispatch.
     */
    @Override
    public final void onAdClick(View view, int[] poi) {
        try {
            if (adListener != null) {
                // appInstalled picks the report: open-app after onMaterialMatched matched the
                // package, creative click otherwise; both carry the playback position, which this
                // class treats as milliseconds.
                if (appInstalled) {
                    adListener.onOpenAppClick(view, poi, adItem, materialFile, player.getCurrentPosition());
                } else {
                    adListener.onCreativeClick(view, poi, adItem, materialFile, player.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Does nothing unless the item asks for a logo. A loaded logo image becomes the tip
     * background; otherwise the nine-patch background is used and the item's logo text, if
     * non-empty, is shown on it. Run it before addOverlayViews, because getLogoLayoutParams sizes
     * the tip from logoDrawable.
     */
    protected final void setLogoFromData(AdItemData item) {
        if ((null != item) && item.isShowLogo()) {
            logoDrawable = getLogoDrawable(item);
            if (null != logoDrawable) {
                ViewUtils.setBackground(tipText, logoDrawable);
            } else {
                ViewUtils.setBackground(tipText, AssetUtils.getDrawable(context, LOGO_BACKGROUND_IMAGE));
                if (!StringTool.isNullOrEmpty(item.getLogoText())) {
                    tipText.setText(item.getLogoText());
                }
            }
        }
    }

    /**
     * Attaches tip, volume, close and bottom bar in that order. The bar's choice and layout depend
     * on adItem, orientation and end-card material, so adItem should be bound first; exceptions
     * are logged and swallowed.
     */
    protected final void addOverlayViews() {
        try {
            if (!tipBarAdded) {
                rootLayout.addView(tipText, getLogoLayoutParams());
                rootLayout.addView(volumeButton, getVolumeLayoutParams());
                rootLayout.addView(closeButton, getCloseButtonLayoutParams());
                tipBar = selectTipBar();
                if (tipBar != null) {
                    rootLayout.addView(tipBar, getClickButtonLayoutParams());
                }
                tipBarAdded = true;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Only changes visibility when needed; a null bar is ignored.
     */
    protected final void showTipBar() {
        if ((tipBar != null) && (View.VISIBLE != tipBar.getVisibility())) {
            tipBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on configuration change. It detaches the overlay views and resets both end cards, then
     * re-attaches everything so each layout param is recomputed for the new orientation and
     * selectTipBar can pick a different bar. Finally updateViews rebinds texts and click
     * listeners. The inner try lets a failed removal still go on to re-adding.
     */
    private void resetLayout() {
        try {
            try {
                if (tipBarAdded) {
                    rootLayout.removeView(tipText);
                    rootLayout.removeView(volumeButton);
                    rootLayout.removeView(closeButton);
                    if (tipBar != null) {
                        rootLayout.removeView(tipBar);
                    }
                    tipBarAdded = false;
                }
            } catch (Exception e) {
                LogTool.debug(TAG, "", e);
            }
            resetEndCards();
            addOverlayViews();
            updateViews();
            showTipBar();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Clears both end cards before selectTipBar rebinds one of them to adItem.
     */
    protected final void resetEndCards() {
        videoEndCard.reset();
        imageEndCard.reset();
    }

    /**
     * The text depends on appInstalled, so updateViews calls this again after onMaterialMatched.
     */
    protected final void setClickButtonText(AdItemData item) {
        clickButton.setText(getClickButtonText(item, appInstalled));
    }

    /**
     * Makes a view a click target. The touch listener only records coordinates into touchPoints
     * and returns false, so the event still reaches the click listener. The click is reported with
     * clickButton as the source view, whichever view was touched. A null view is ignored.
     */
    protected final void bindClickListeners(View touchedView) {
        if (touchedView != null) {
            touchedView.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent event) {
                    // getAction is compared without masking, so only single-pointer down and up
                    // events are recorded.
                    if ((MotionEvent.ACTION_DOWN == event.getAction()) || (MotionEvent.ACTION_UP == event
                            .getAction())) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchPoints[0] = (int) event.getX();
                                touchPoints[1] = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchPoints[2] = (int) event.getX();
                                touchPoints[3] = (int) event.getY();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            touchedView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Requires a non-null adListener; the report type again follows appInstalled.
                    if (appInstalled) {
                        adListener.onOpenAppClick(clickButton, touchPoints, adItem, materialFile,
                                player.getCurrentPosition());
                    } else {
                        adListener.onCreativeClick(clickButton, touchPoints, adItem, materialFile,
                                player.getCurrentPosition());
                    }
                }
            });
        }
    }

    /**
     * Same detach step as in resetLayout; clearing tipBarAdded lets addOverlayViews attach the
     * views again.
     */
    private void removeOverlayViews() {
        try {
            if (tipBarAdded) {
                rootLayout.removeView(tipText);
                rootLayout.removeView(volumeButton);
                rootLayout.removeView(closeButton);
                if (tipBar != null) {
                    rootLayout.removeView(tipBar);
                }
                tipBarAdded = false;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Converts the player's duration, treated as milliseconds, to whole seconds by truncation,
     * e.g. 30500 gives 30. Call once the player knows the duration; updateCountdownSeconds and
     * canShowCloseText read the result.
     */
    protected final void updateVideoDuration() {
        videoDurationSeconds = player.getDuration() / 1000L;
        LogTool.debug(TAG, "setVideoDurationFromPlayer =" + videoDurationSeconds);
    }

    /**
     * Remaining seconds = duration seconds minus elapsed seconds, each truncated on its own; e.g.
     * duration 30 s and position 12700 ms give 30 - 12 = 18. Call after updateVideoDuration. A
     * negative result makes countRunnable draw nothing and stop.
     */
    protected final void updateCountdownSeconds() {
        long elapsedSeconds = player.getCurrentPosition() / 1000L;
        countdownSeconds = (int) (videoDurationSeconds - elapsedSeconds);
        LogTool.debug(TAG, "setCountSecondsFromPlayer =" + countdownSeconds);
    }

    /**
     * Entry point for orientation changes; rebuilds the overlay for the new screen shape through
     * resetLayout.
     */
    public final void onConfigurationChanged() {
        LogTool.debug(TAG, "onConfigurationChanged");
        resetLayout();
    }

    /**
     * Synchronized with removeCountRunnable so the flag and the handler queue change together; the
     * first tick is queued without delay on the main thread.
     */
    protected final synchronized void postCountRunnable() {
        LogTool.debug(TAG, "postCountRunnable mHasPostCountRunable=" + countRunnablePosted);
        if (!countRunnablePosted) {
            mainHandler.post(countRunnable);
            countRunnablePosted = true;
        }
    }

    /**
     * Stops the chain by removing any pending tick; countdownSeconds is kept, so a later
     * postCountRunnable resumes from the same value.
     */
    protected final synchronized void removeCountRunnable() {
        LogTool.debug(TAG, "removeCountRunnable mHasPostCountRunable=" + countRunnablePosted);
        if (countRunnablePosted) {
            mainHandler.removeCallbacks(countRunnable);
            countRunnablePosted = false;
        }
    }

    /**
     * No-op when no gesture overlay was created because the activity was gone at construction.
     */
    protected final void hideOverlay() {
        if (overlayController != null) {
            overlayController.hide();
        }
    }

    protected final void showOverlay() {
        if (overlayController != null) {
            overlayController.show();
        }
    }

    /**
     * A loaded logo image gets a fixed 33 x 15 dp box; without one the tip wraps its text on the
     * nine-patch background.
     */
    public static RelativeLayout.LayoutParams buildLogoLayoutParams(Context context, Drawable logoDrawable) {
        RelativeLayout.LayoutParams lp;
        LogTool.debug(TAG, "getLogoLP mLogoDrawable=" +
                (logoDrawable != null ? logoDrawable : "null"));
        if (logoDrawable != null) {
            lp = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, LOGO_WIDTH),
                    ScreenUtils.dip2px(context, LOGO_HEIGHT));
        } else {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * Pins the tip to the top-left corner; portrait uses a 13 dp left and 43 dp top margin,
     * landscape 17 dp and 35 dp.
     */
    private RelativeLayout.LayoutParams getLogoLayoutParams() {
        RelativeLayout.LayoutParams lp = buildLogoLayoutParams(context, logoDrawable);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (ScreenUtils.isPortrait(context)) {
            lp.leftMargin = ScreenUtils.dip2px(context, LOGO_LEFT_MARGIN_PORTRAIT);
            lp.topMargin = ScreenUtils.dip2px(context, LOGO_TOP_MARGIN_PORTRAIT);
        } else {
            lp.leftMargin = ScreenUtils.dip2px(context, MARGIN_MEDIUM);
            lp.topMargin = ScreenUtils.dip2px(context, LOGO_TOP_MARGIN);
        }
        return lp;
    }

    /**
     * Fixed 85 x 32 dp close button at the top-right; margins are 13 dp right and 33 dp top in
     * portrait, 17 dp and 26 dp in landscape.
     */
    private RelativeLayout.LayoutParams getCloseButtonLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, CLOSE_BUTTON_WIDTH),
                ScreenUtils.dip2px(context, CLOSE_BUTTON_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (ScreenUtils.isPortrait(context)) {
            lp.rightMargin = ScreenUtils.dip2px(context, CLOSE_MARGIN_SMALL);
            lp.topMargin = ScreenUtils.dip2px(context, CLOSE_TOP_MARGIN_ALT);
        } else {
            lp.rightMargin = ScreenUtils.dip2px(context, MARGIN_MEDIUM);
            lp.topMargin = ScreenUtils.dip2px(context, CLOSE_TOP_MARGIN_LANDSCAPE);
        }
        return lp;
    }

    /**
     * Square 30 dp volume button at the bottom-left; in portrait with end-card material its bottom
     * margin grows by the bar height so it sits above the full-width bar.
     */
    private RelativeLayout.LayoutParams getVolumeLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ScreenUtils.dip2px(context, VOLUME_BUTTON_SIZE),
                ScreenUtils.dip2px(context, VOLUME_BUTTON_SIZE));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (ScreenUtils.isPortrait(context)) {
            lp.leftMargin = ScreenUtils.dip2px(context, VOLUME_MARGIN_SMALL);
            if (hasTipBarMaterial()) {
                lp.bottomMargin = ScreenUtils.dip2px(context, VOLUME_BOTTOM_MARGIN_SMALL
                        + TIP_BAR_HEIGHT);
            } else {
                lp.bottomMargin = ScreenUtils.dip2px(context, VOLUME_BOTTOM_MARGIN_SMALL);
            }
        } else {
            lp.leftMargin = ScreenUtils.dip2px(context, VOLUME_MARGIN_MEDIUM);
            lp.bottomMargin = ScreenUtils.dip2px(context, VOLUME_BOTTOM_MARGIN_MEDIUM);
        }
        return lp;
    }

    /**
     * Layout for whatever view selectTipBar picked. In portrait with end-card material it is a
     * full-width 57 dp bar at the bottom; otherwise a 92 x 30 dp button at the bottom-right. The
     * test matches selectTipBar's, so end-card views get bar params and clickButton gets button
     * params.
     */
    private RelativeLayout.LayoutParams getClickButtonLayoutParams() {
        RelativeLayout.LayoutParams lp;
        if (ScreenUtils.isPortrait(context)) {
            if (hasTipBarMaterial()) {
                lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(context, TIP_BAR_HEIGHT));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                lp = new RelativeLayout.LayoutParams(
                        ScreenUtils.dip2px(context, CLICK_BUTTON_WIDTH),
                        ScreenUtils.dip2px(context, CLICK_BUTTON_HEIGHT));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.rightMargin = ScreenUtils.dip2px(context, CLICK_MARGIN_SMALL_ALT);
                lp.bottomMargin = ScreenUtils.dip2px(context, CLICK_MARGIN_SMALL_ALT);
            }
        } else {
            lp = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, CLICK_BUTTON_WIDTH),
                    ScreenUtils.dip2px(context, CLICK_BUTTON_HEIGHT));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = ScreenUtils.dip2px(context, CLICK_MARGIN_MEDIUM);
            lp.bottomMargin = ScreenUtils.dip2px(context, CLICK_BOTTOM_MARGIN);
        }
        return lp;
    }

    /**
     * Landscape, or missing end card material, selects clickButton; so does any type other than 0
     * and 1, since hasTipBarMaterial is false for it. In portrait with material, type 0 binds the
     * video end card and type 1 the image end card. The type cases must match hasTipBarMaterial.
     */
    private View selectTipBar() {
        View tipBar = null;
        try {
            if (!ScreenUtils.isPortrait(context) || !hasTipBarMaterial()) {
                tipBar = clickButton;
            } else if (adItem != null) {
                // Reads the first material only; bindData fills the chosen card from adItem before
                // it is attached.
                switch (adItem.getMaterialList().get(0).getEndCardType()) {
                    case 0:
                        videoEndCard.bindData(adItem);
                        tipBar = videoEndCardView;
                        break;
                    case 1:
                        imageEndCard.bindData(adItem);
                        tipBar = imageEndCardView;
                        break;
                    default:
                        tipBar = null;
                        break;
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
        return tipBar;
    }

    /**
     * True only when the first material's end-card type is 0 with a first video file that has a
     * non-empty URL, or type 1 with such an image file. A null adItem, null or empty file lists,
     * other types, or any exception such as an empty material list give false.
     */
    private boolean hasTipBarMaterial() {
        boolean hasMaterial = false;
        try {
            if (adItem != null) {
                switch (adItem.getMaterialList().get(0).getEndCardType()) {
                    case 0:
                        List<MaterialFileData> videoMaterialFiles = adItem.getMaterialList().get(0).getVideoFileList();
                        if ((videoMaterialFiles != null) && (videoMaterialFiles.size() > 0)
                                && (null != videoMaterialFiles.get(0))
                                && !StringTool.isNullOrEmpty(videoMaterialFiles.get(0).getUrl())) {
                            hasMaterial = true;
                        }
                        break;
                    case 1:
                        List<MaterialFileData> imgMaterialFiles = adItem.getMaterialList().get(0).getImageFileList();
                        if ((imgMaterialFiles != null) && (imgMaterialFiles.size() > 0)
                                && (null != imgMaterialFiles.get(0))
                                && !StringTool.isNullOrEmpty(imgMaterialFiles.get(0).getUrl())) {
                            hasMaterial = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
        LogTool.debug(TAG, "hasTipBarMaterial=" + hasMaterial);
        return hasMaterial;
    }

    /**
     * Returns null unless the item has a logo file with a non-empty URL; otherwise whatever
     * ViewUtils.loadDrawable returns for that URL.
     */
    public static Drawable getLogoDrawable(AdItemData item) {
        Drawable drawable = null;
        if ((null != item) && (null != item.getLogoFile()) && !StringTool.isNullOrEmpty(item.getLogoFile().getUrl())) {
            drawable = ViewUtils.loadDrawable(item.getLogoFile().getUrl());
        }
        LogTool.debug(TAG, "getLogoDrawable=" + (drawable != null ? drawable : "null"));
        return drawable;
    }

    /**
     * Same bar selection and layout as in addOverlayViews, without changing tipBarAdded.
     */
    private void addTipBar() {
        tipBar = selectTipBar();
        if (tipBar != null) {
            rootLayout.addView(tipBar, getClickButtonLayoutParams());
        }
    }

    private void removeTipBar() {
        if (tipBar != null) {
            rootLayout.removeView(tipBar);
        }
    }

    /**
     * Elapsed seconds come from the two counters, not the player: with a 30 s video, 25 s left and
     * minCloseSeconds 5, elapsed is 5 and closing is allowed. Package-private so
     * CloseButtonClickListener can check it at click time.
     */
    final boolean canShowCloseText() {
        long fromReadyTimeSecond = videoDurationSeconds - countdownSeconds;
        boolean canCloseBn = fromReadyTimeSecond >= minCloseSeconds;
        LogTool.debug(TAG, "canShowCloseText=" + canCloseBn);
        return canCloseBn;
    }

    /**
     * Returns "" for a null item, a null first material, or an interaction type outside 1 to 6.
     * appInstalled overrides the type. Requires a non-empty material list.
     */
    public static String getClickButtonText(AdItemData item, boolean appInstalled) {
        String btnText = "";
        MaterialData md;
        if (item != null) {
            md = item.getMaterialList().get(0);
            if (md != null) {
                if (appInstalled) {
                    btnText = TEXT_OPEN_NOW;
                } else {
                    // Type 4 and an installed app share the open-now label.
                    switch (md.getInteractionType()) {
                        case 1:
                            btnText = TEXT_VIEW_DETAIL;
                            break;
                        case 2:
                            btnText = TEXT_INSTALL;
                            break;
                        case 3:
                            btnText = TEXT_DOWNLOAD_NOW;
                            break;
                        case 4:
                            btnText = TEXT_OPEN_NOW;
                            break;
                        case 5:
                            btnText = TEXT_VIEW_DETAILS;
                            break;
                        case 6:
                            btnText = TEXT_QUICK_OPEN;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        LogTool.debug(TAG, "getClickBnText=" + btnText);
        return btnText;
    }

    /**
     * Builds the close button label and returns an empty one while the duration is 0 or less.
     * While counting it shows the seconds in red, followed by a tab and the close word in light
     * gray once canShowCloseText allows it, and it then sets closeTextShown. At exactly 0 only the
     * close word is shown. E.g. 7 left with closing allowed gives a red span over the two
     * characters of "7s" and gray over the rest.
     */
    private SpannableStringBuilder buildCountdownText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (videoDurationSeconds > 0) {
            if (countdownSeconds > 0) {
                String secondString = Integer.toString(countdownSeconds) + "s";
                if (canShowCloseText()) {
                    closeTextShown = true;
                    ssb.append(secondString + "\t关闭");
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.parseColor(TEXT_COLOR_RED)), 0, secondString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.parseColor(TEXT_COLOR_LIGHT_GRAY)), secondString.length(),
                            ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                } else {
                    ssb.append(secondString);
                    ssb.setSpan(
                            new ForegroundColorSpan(Color.parseColor(TEXT_COLOR_RED)), 0,
                            secondString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            } else {
                if (countdownSeconds == 0) {
                    ssb.append("关闭");
                    // The span covers indices 0 to 2, the whole two-character close word.
                    ssb.setSpan(
                            new ForegroundColorSpan(Color.parseColor(TEXT_COLOR_LIGHT_GRAY)), 0,
                            2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
        }
        return ssb;
    }

    private void bindCloseListeners() {
        closeButton.setOnTouchListener(new CloseButtonTouchListener(this));
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    private void bindVolumeListeners() {
        volumeButton.setOnTouchListener(new VolumeButtonTouchListener(this));
        volumeButton.setOnClickListener(new VolumeButtonClickListener(this));
    }

    /**
     * Back is consumed and reported as a close only once adItem and materialFile are bound; before
     * that it returns false so the dialog handles back itself. No wait is enforced here, unlike
     * the close button.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        try {
            LogTool.debug(TAG, "onKey keyCode=" + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if ((null != adItem) && (null != materialFile)) {
                        adListener.onCloseClick(null, null, adItem, materialFile, player.getCurrentPosition());
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
            return false;
        }
    }

    /**
     * When the given package name equals the first material's, marks the app installed and
     * refreshes texts and listeners so later clicks report onOpenAppClick. Non-matching, null or
     * empty names leave the state unchanged.
     */
    public final void onMaterialMatched(String pkgName) {
        if ((adItem != null) && (null != adItem.getMaterialList()) && adItem.getMaterialList().size() > 0) {
            MaterialData mmd = adItem.getMaterialList().get(0);
            if ((mmd != null) && !StringTool.isNullOrEmpty(mmd.getPkgName())
                    && mmd.getPkgName().equals(pkgName)) {
                appInstalled = true;
                updateViews();
            }
        }
    }

    public final View getRootView() {
        return rootLayout;
    }

    /**
     * Needs adItem with a non-empty material list. Refreshes the click text of the button and of
     * the image end card, makes the whole root clickable if the material allows it, and always
     * rebinds the current bar. Calling it again replaces the listeners rather than adding more.
     */
    private void updateViews() {
        if (adItem != null) {
            setClickButtonText(adItem);
            if (imageEndCard != null) {
                imageEndCard.setButtonText(getClickButtonText(adItem, appInstalled));
            }
            if (adItem.getMaterialList().get(0).isWholeAdClickable()) {
                bindClickListeners(rootLayout);
            }
            bindClickListeners(tipBar);
        }
    }
}
