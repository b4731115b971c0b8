/*
 * Adds video playback to the splash base. The constructor creates the player muted, then asks the
 * subclass for its layout through createVideoLayout, while initView is sealed empty. A volume
 * icon, built hidden while the root layout is created, toggles the player between volume 0 and 1
 * and swaps its image. startCountdown is replaced so the label counts down from videoItemData
 * without ever dismissing the ad; ending is left to the subclass's player callbacks. A white cover
 * can hide the container until hideCoverView is called.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.res.asset.AssetUtils;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.component.video.player.VideoPlayer;
import com.oppo.mobad.biz.ui.component.video.player.impl.VideoPlayerImpl;
import com.oppo.mobad.biz.ui.component.video.player.listener.VideoPlayerListener;
import com.oppo.mobad.biz.ui.data.AdItemData;

/*************************************************************
 * 描述 : 视频开屏的基类
 *************************************************************/
public abstract class BaseVideoSplashCreative extends BaseSplashCreative implements VideoPlayerListener {
    /*****************************************************************
    * log tag。
    *****************************************************************/
    private static final String TAG = "BaseVideoSplashCreative";

    /*****************************************************************
    * 音量icon宽度
    *****************************************************************/
    protected static final int volumeIconSizeDp = 30;

    /**
     * Item used by the video countdown and by subclass player callbacks. It is kept apart from the
     * base itemData, which the base click handler fills.
     */
    protected AdItemData videoItemData;

    /**
     * Null until addCoverView runs.
     */
    private ImageView coverView;

    /**
     * Height of the volume icon in dp, paired with volumeIconSizeDp as its width.
     */
    protected static final int volumeIconHeightDp = 30;

    /*****************************************************************
    * 右边距
    *****************************************************************/
    protected static final int volumeRightMarginDp = 13;

    /*****************************************************************
    * 底部边距
    *****************************************************************/
    protected static final int volumeBottomMarginDp = 13;

    /*****************************************************************
    * 是否开启声音
    *****************************************************************/
    protected boolean soundOn = false;

    /*****************************************************************
    * 音量按钮
    *****************************************************************/
    protected ImageView volumeIcon;

    /*****************************************************************
    * 视频播放器
    *****************************************************************/
    protected VideoPlayer videoPlayer;

    /**
     * Same labels as the base countdown, but at zero it simply stops. The click and skip handlers
     * remove only the base countdownTask, so this task stops at its next tick, when it sees
     * clicked set.
     */
    private final Runnable videoCountdownTask = new Runnable() {

        @Override
        public void run() {
            if (!clicked && countdown > 0) {
                LogTool.debug(TAG, "mCountdown=" + countdown);
                if (videoItemData.isSkippable()) {
                    countdownView.setText(String.format(skipTextFormat, countdown));
                } else {
                    countdownView.setText(String.format(countdownTextFormat, countdown));
                }
                countdown--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Runs inside the base constructor, before this class's field initializers. volumeIcon has no
     * initializer, so its value survives, while soundOn's initializer then sets false, matching
     * the off image and hidden state set here.
     */
    @Override
    protected final void createRootLayout() {
        super.createRootLayout();
        volumeIcon = new ImageView(appContext);
        volumeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        volumeIcon.setImageDrawable(AssetUtils.getDrawable(appContext,
                "oppo_module_biz_ui_cmn_volume_switch_off_img.png"));
        volumeIcon.setVisibility(View.GONE);
        bindVolumeListeners();
    }

    /**
     * The player is created before createVideoLayout, because the subclass layout adds the
     * player's view.
     */
    public BaseVideoSplashCreative(Context context, SplashAdListener adListener, View contentView) {
        super(context, adListener, contentView);
        initVideoPlayer();
        createVideoLayout();
    }

    /**
     * Fills containerLayout with plain white. Views added after it draw on top, so a volume icon
     * added later stays visible above the cover. Requires containerLayout to exist.
     */
    protected final void addCoverView() {
        coverView = new ImageView(appContext);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageDrawable(new ColorDrawable(Color.WHITE));
        RelativeLayout.LayoutParams videoCoverParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(coverView, videoCoverParams);
    }

    /**
     * Does nothing if no cover was added; any exception is only logged.
     */
    protected final void hideCoverView() {
        try {
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Left empty so the base constructor builds no layout; the layout is built in
     * createVideoLayout once the player exists.
     */
    @Override
    public final void initView() {
    }

    // 添加控制音量的icon
    protected final void addVolumeIcon() {
        // 30×30 dp icon at the bottom-right of the container with 13 dp margins. It stays GONE
        // until showView is called on it.
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(appContext,
                volumeIconSizeDp), ScreenUtils.dip2px(appContext, volumeIconHeightDp));
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        volumeParams.rightMargin = ScreenUtils.dip2px(appContext, volumeRightMarginDp);
        volumeParams.bottomMargin = ScreenUtils.dip2px(appContext, volumeBottomMarginDp);
        containerLayout.addView(volumeIcon, volumeParams);
    }

    // 绑定音量控制按钮的监听
    private void bindVolumeListeners() {
        // Records touch coordinates the same way as the ad views, so touchPositions also reflects
        // taps on the volume icon.
        volumeIcon.setOnTouchListener(new View.OnTouchListener() {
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
        volumeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag first, then sets the volume and image to match. Playback starts
                // muted, so the first tap gives volume 1.0 and the on image.
                soundOn = !soundOn;
                if (soundOn) {
                    videoPlayer.setVolume(1.0f);
                    volumeIcon.setImageDrawable(AssetUtils.getDrawable(appContext,
                            "oppo_module_biz_ui_cmn_volume_switch_on_img.png"));
                    soundOn = true;
                } else {
                    videoPlayer.setVolume(0.0f);
                    volumeIcon.setImageDrawable(AssetUtils.getDrawable(appContext,
                            "oppo_module_biz_ui_cmn_volume_switch_off_img.png"));
                    soundOn = false;
                }
            }
        });
    }

    /*****************************************************************
     * 视频广告是否有声
     *
     * @param on 是否有声
     *****************************************************************/
    public final void setVolumeOn(boolean on) {
        // Acts only when the requested state differs from soundOn, and does nothing while
        // volumeIcon is null. It never changes the icon's visibility.
        if (volumeIcon != null) {
            if (on) {
                if (!this.soundOn) {
                    videoPlayer.setVolume(1.0f);
                    volumeIcon.setImageDrawable(AssetUtils.getDrawable(appContext,
                            "oppo_module_biz_ui_cmn_volume_switch_on_img.png"));
                    this.soundOn = true;
                    return;
                }
            } else {
                if (this.soundOn) {
                    videoPlayer.setVolume(0.0f);
                    volumeIcon.setImageDrawable(AssetUtils.getDrawable(appContext,
                            "oppo_module_biz_ui_cmn_volume_switch_off_img.png"));
                    this.soundOn = false;
                }
            }
        }
    }

    // 显示视图
    protected static void showView(final View view) {
        // A null view is ignored.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    // 初始化播放器
    private void initVideoPlayer() {
        // Passing this as the listener routes onPrepare, onComplete and onError to the subclass.
        // Volume 0 matches the initial soundOn of false.
        videoPlayer = new VideoPlayerImpl(appContext, this);
        videoPlayer.initPlayer();
        videoPlayer.setVolume(0.0f);
    }

    // 创建视频开屏布局
    protected abstract void createVideoLayout();

    /*****************************************************************
     * 启动倒计时
     *
     * @param adIData 广告物料数据
     *****************************************************************/
    @Override
    protected final void startCountdown(AdItemData adIData) {
        // A null item is ignored. The seconds come from the same truncating division as the base,
        // so 4999 ms gives 4.
        if (adIData != null) {
            videoItemData = adIData;
            countdown = (int) (adIData.getCountdownMillis() / 1000);  // 倒计时秒数
            // Uses videoItemData, not the base itemData, and posts videoCountdownTask so reaching zero
            // does not dismiss.
            if (videoItemData.isSkippable()) {
                setSkipClickListener(countdownView, videoItemData);
            }
            // Needs countdownView from addSkipButton; posted at once, so the first label shows on
            // the next main-loop pass.
            handler.post(videoCountdownTask);
        }
    }

}
