/*
 * Shows a video splash ad on top of BaseVideoSplashCreative, using its shared fields such as
 * appContext, rootLayout, containerLayout, videoPlayer, adListener and videoItemData.
 * createVideoLayout puts the player view into a container of splash height, lays the cover and
 * volume icon over it, and then adds the content view. setAdData and setAdItemData take the first
 * ad item's first material file, look up its local cached path through FileCacheUtils, and start
 * playback. Player callbacks then drive the ad: onPrepare reveals the video and starts the skip
 * button, countdown and show report, onComplete reports dismissal, and onError reports the
 * failure.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.List;

public final class VideoSplashAd extends BaseVideoSplashCreative {
    private static final String TAG = "VideoSplash";

    public VideoSplashAd(Context context, SplashAdListener listener, View customReplaceLayout) {
        super(context, listener, customReplaceLayout);
    }

    @Override
    protected final void createVideoLayout() {
        this.containerLayout = new RelativeLayout(this.appContext);
        // The container takes contentViewId from the base class, so other views can be laid out
        // relative to it.
        this.containerLayout.setId(contentViewId);
        RelativeLayout.LayoutParams videoPlayerParams = new RelativeLayout.LayoutParams(-1, -1);
        // The player view fills the container. The cover and volume icon are added afterwards, and
        // RelativeLayout draws later children on top, so they appear over the video.
        this.containerLayout.addView(this.videoPlayer.getView(), videoPlayerParams);
        this.addCoverView();
        this.addVolumeIcon();
        // Full width, with the height taken from getSplashHeight for this screen.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, getSplashHeight(this.appContext));
        this.rootLayout.addView(this.containerLayout, containerParams);
        this.addContentView();
    }

    /**
     * Each call creates another container. A view can have only one parent, so this cannot run
     * after createVideoLayout with the same player view.
     */
    private void buildContainerLayout() {
        this.containerLayout = new RelativeLayout(this.appContext);
        this.containerLayout.setId(contentViewId);
        RelativeLayout.LayoutParams videoPlayerParams = new RelativeLayout.LayoutParams(-1, -1);
        this.containerLayout.addView(this.videoPlayer.getView(), videoPlayerParams);
        this.addCoverView();
        this.addVolumeIcon();
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, getSplashHeight(this.appContext));
        this.rootLayout.addView(this.containerLayout, containerParams);
    }

    /**
     * Needs containerLayout to exist already, and the player view must not have a parent yet.
     */
    private void addPlayerAndCover() {
        RelativeLayout.LayoutParams videoPlayerParams = new RelativeLayout.LayoutParams(-1, -1);
        this.containerLayout.addView(this.videoPlayer.getView(), videoPlayerParams);
        this.addCoverView();
    }

    @Override
    public final void setAdData(AdData adData) {
        // A null adData or an empty item list does nothing: no view is added and the listener is
        // not called.
        if (null != adData) {
            List<AdItemData> aidList = adData.getAdItemList();
            if (null != aidList && aidList.size() > 0) {
                // Only the first item is shown, and the rest of the list is ignored.
                this.setAdItemData(aidList.get(0));
            }

        }
    }

    @Override
    public final void setAdItemData(AdItemData itemData) {
        if (null != itemData) {
            List<MaterialData> amdList = itemData.getMaterialList();
            MaterialData md = amdList.get(0);
            // A null first material skips everything, including the bottom banner.
            if (null != md) {
                // The banner is added before any video check, so it stays even when no playable
                // file is found.
                this.addBottomBannerView(itemData);
                List<MaterialFileData> materFileList = md.getMaterialFileList();
                if (null != materFileList && materFileList.size() > 0 && null != materFileList.get(0)) {
                    MaterialFileData materialFile = materFileList.get(0);
                    // The path points at the locally cached copy of the file URL. When it is null
                    // or empty, videoItemData is not updated and playback does not start.
                    String videoUrl = FileCacheUtils.getCacheFilePath(materialFile.getUrl());
                    if (!StringTool.isNullOrEmpty(videoUrl)) {
                        // Set before play so that later player callbacks such as onPrepare read
                        // this item.
                        this.videoItemData = itemData;
                        this.videoPlayer.setVideoPath(videoUrl);
                        this.videoPlayer.play();
                    }
                }
            }
        }
    }

    @Override
    public final void destroy() {
        // Exceptions from releasing the player are caught and only logged, so destroy never
        // throws.
        try {
            LogTool.debug(TAG, "destroyAd");
            if (null != this.videoPlayer) {
                this.videoPlayer.release();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "");
        }

    }

    @Override
    public final void release() {
        // Only clears views. The player is released separately in destroy.
        this.clearViews();
    }

    @Override
    public final void onPrepare() {
        LogTool.debug(TAG, "onPrepare");

        try {
            // Runs once the player is ready: the cover is hidden, the volume icon shown, clicks
            // wired, and the skip button and countdown started, with onAdShow reported last. An
            // exception at any step skips the remaining steps, including onAdShow, and is only
            // logged.
            this.hideCoverView();
            this.showView(this.volumeIcon);
            this.setClickListeners(this.containerLayout, this.videoItemData);
            this.addSkipButton(this.videoItemData);
            this.startCountdown(this.videoItemData);
            if (null != this.adListener) {
                this.adListener.onAdShow(this.rootLayout, this.videoItemData);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }

    }

    @Override
    public final void onStart() {
        LogTool.debug(TAG, "onStart");
    }

    @Override
    public final void onComplete() {
        LogTool.debug(TAG, "onComplete");

        try {
            if (null != this.adListener) {
                // A finished video ends the splash by reporting dismissal for the current item.
                this.adListener.onAdDismiss(this.videoItemData);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }

    }

    @Override
    public final void onError(int errCode, String errDesc) {
        // A null description is logged as the text "null".
        LogTool.debug(TAG, "onError errCode=" + errCode + ",errMsg=" + (null == errDesc ? "null" : errDesc));

        try {
            if (null != this.adListener) {
                // The code and description are joined with no separator, so code 5 with "timeout"
                // is reported as "5timeout".
                this.adListener.onAdError(errCode + errDesc);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }

    }

    @Override
    public final void onResume() {
        LogTool.debug(TAG, "onResume");
    }

    @Override
    public final void onPause() {
        LogTool.debug(TAG, "onPause");
    }

    @Override
    public final void onBufferingStart() {
        LogTool.debug(TAG, "onBufferingStart");
    }

    @Override
    public final void onBufferingEnd() {
        LogTool.debug(TAG, "onBufferingEnd");
    }
}
