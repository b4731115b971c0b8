package com.oppo.mobad.biz.ui.rewardvideo;

import android.app.Activity;
import android.view.View;

import com.oppo.mobad.biz.ui.component.interaction.AdActionListener;
import com.oppo.mobad.biz.ui.component.video.player.VideoPlayer;
import com.oppo.mobad.biz.ui.component.video.player.impl.VideoPlayerImpl;
import com.oppo.mobad.biz.ui.component.video.player.listener.VideoPlayerListener;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;

import java.lang.ref.WeakReference;

/**
 * The reward video creative: the base's overlay over a MediaPlayer-backed player. The action
 * listener must also be a VideoPlayerListener: it receives the player's events and calls
 * onPlayStart, onPlayPause and onPlayEnd.
 */
public class RewardVideoCreative extends BaseRewardVideoCreative {

    public RewardVideoCreative(WeakReference<Activity> activityRef, AdActionListener actionListener) {
        super(activityRef, actionListener);
    }

    /**
     * Runs inside the base constructor, after context and adListener are set.
     */
    @Override
    protected VideoPlayer createPlayer() {
        VideoPlayer videoPlayer = new VideoPlayerImpl(context, (VideoPlayerListener) adListener);
        videoPlayer.initPlayer();
        return videoPlayer;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Shows the overlay for the item, then starts playing the URL.
     */
    @Override
    public void bindData(AdItemData item, MaterialFileData materialFileData, String playUrl) {
        adItem = item;
        materialFile = materialFileData;
        setLogoFromData(item);
        if (item.isShowLogo()) {
            tipText.setVisibility(View.VISIBLE);
        }
        volumeButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // Lays out the overlays for the bound item as after a rotation: end cards, overlay views,
        // button texts, click listeners and the tip bar.
        onConfigurationChanged();
        player.setVideoPath(playUrl);
        player.play();
    }

    @Override
    public void onPlayStart() {
        updateVideoDuration();
        updateCountdownSeconds();
        postCountRunnable();
    }

    @Override
    public void onPlayPause() {
        removeCountRunnable();
    }

    /**
     * Ends the countdown at once, so the close button shows its final label.
     */
    @Override
    public void onPlayEnd() {
        removeCountRunnable();
        countdownSeconds = 0;
        postCountRunnable();
    }
}
