/*
 * Full-screen video splash. The player view fills the root layout, and a container of splash
 * height over its top holds a white cover and a hidden volume icon, with the caller's content view
 * below it. setAdItemData only adds the banner and starts playback from the cached path of the
 * first video file. onPrepare hides the cover, shows the volume icon, wires clicks on the
 * container, adds the skip button, starts the countdown and reports the show. onComplete reports
 * dismissal, onError reports the error, and exceptions in these callbacks are only logged.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.List;

/*****************************************************************
 * 描述 : full模式视频开屏
 *
 *****************************************************************/
public final class FullVideoSplashCreative extends BaseVideoSplashCreative {
    /*****************************************************************
    * log tag。
    *****************************************************************/
    private static final String TAG = "FullVideoSplash";

    @Override
    public void setAdData(AdData adData) {
        // A null AdData or an empty item list does nothing; only the item at index 0 is used.
        if (null != adData) {
            List<AdItemData> adItemDataList = adData.getAdItemList();
            if (null != adItemDataList && adItemDataList.size() > 0) {
                AdItemData adItemData = adItemDataList.get(0);
                setAdItemData(adItemData);
            }
        }
    }

    // 填充数据
    @Override
    public void setAdItemData(AdItemData adItemData) {
        if (null != adItemData) {
            // Assumes the material list has at least one entry.
            MaterialData materialData = adItemData.getMaterialList().get(0);
            if (null != materialData) {
                addBottomBannerView(adItemData);
                // 取视频地址，非空时开始播放
                List<MaterialFileData> materialFileDatas = materialData.getVideoFileList();
                if (null != materialFileDatas && materialFileDatas.size() > 0 && null != materialFileDatas.get(0)) {
                    // A null or empty cached path means nothing is played and videoItemData is not
                    // assigned.
                    String videoUrl = FileCacheUtils.getCacheFilePath(materialFileDatas.get(0).getUrl());
                    if (!StringTool.isNullOrEmpty(videoUrl)) {
                        // Assigned before play so the player callbacks, which read videoItemData,
                        // see this item.
                        videoItemData = adItemData;
                        videoPlayer.setVideoPath(videoUrl);
                        videoPlayer.play();
                    }
                }
            }
        }
    }

    /*****************************************************************
     * 方法描述 : 销毁播放器.
     *****************************************************************/
    @Override
    public void destroy() {
        // Releases the player; any exception is only logged.
        try {
            LogTool.debug(TAG, "destroyAd");
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    public FullVideoSplashCreative(Context context, SplashAdListener adListener, View contentView) {
        super(context, adListener, contentView);
    }

    @Override
    protected final void createVideoLayout() {
        // 添加播放器
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The player view is added first, so the container added after it draws over its top part.
        rootLayout.addView(videoPlayer.getView(), videoParams);

        containerLayout = new RelativeLayout(appContext);
        // The id lets addContentView anchor the content view below the container.
        containerLayout.setId(contentViewId);
        // The cover goes in before the volume icon, so the icon draws above the cover once shown.
        addCoverView();
        addVolumeIcon();
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, getSplashHeight(appContext));
        rootLayout.addView(containerLayout, containerParams);
        addContentView();
    }

    // 播放准备完成
    @Override
    public void onPrepare() {
        LogTool.debug(TAG, "onPrepare");
        try {
            hideCoverView();  // 隐藏视频封面
            showView(volumeIcon);  // 显示音量icon
            // Clicks are wired only now, on the whole container, so taps before the video is ready
            // report nothing.
            setClickListeners(containerLayout, videoItemData); // 添加点击事件监听器
            // Creates countdownView, which startCountdown then writes to and wires for skipping.
            addSkipButton(videoItemData);  // 添加跳过按钮
            startCountdown(videoItemData);  // 开启倒计时
            if (adListener != null) {
                adListener.onAdShow(rootLayout, videoItemData);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onStart() {
        LogTool.debug(TAG, "onStart");
    }

    // 播放结束
    @Override
    public void onComplete() {
        LogTool.debug(TAG, "onComplete");
        try {
            // videoCountdownTask stops at zero without dismissing, so playback completion is where
            // the ad ends on its own.
            if (adListener != null) {
                // For video ads this is the normal end, since videoCountdownTask never dismisses.
                adListener.onAdDismiss(videoItemData);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    // 播放出错
    @Override
    public void onError(int errCode, String errMsg) {
        // A null message is logged as the text "null".
        LogTool.debug(TAG, "onError errCode=" + errCode + ",errMsg=" + (errMsg != null ? errMsg : "null"));
        try {
            if (adListener != null) {
                // int plus String concatenates, so code 1 with message "io" gives "1io", and a
                // null message gives "1null".
                adListener.onAdError(errCode + errMsg);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onResume() {
        LogTool.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        LogTool.debug(TAG, "onPause");
    }

    @Override
    public void onBufferingStart() {
        LogTool.debug(TAG, "onBufferingStart");
    }

    @Override
    public void onBufferingEnd() {
        LogTool.debug(TAG, "onBufferingEnd");
    }

    @Override
    public void release() {
        // Removes every child of the root, including the player view and the content view.
        super.clearViews();
    }

}
