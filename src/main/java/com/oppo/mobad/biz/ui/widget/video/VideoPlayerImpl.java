/*
 * Sets a RewardVideoCreative as the whole content of the activity and relays between it, its media
 * player and a VideoStateListener. Control calls such as pause, resume, release, volume and
 * install state go to the creative or its player. Player callbacks first update the creative's
 * overlay and then report to the listener with the item and file kept by the last play. Creative
 * clicks pass straight through with the arguments they came with. Until play is called, player
 * reports carry a null item and file.
 */
package com.oppo.mobad.biz.ui.widget.video;

import android.app.Activity;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.component.interaction.AdActionListener;
import com.oppo.mobad.biz.ui.component.video.player.listener.VideoPlayerListener;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.listener.VideoStateListener;
import com.oppo.mobad.biz.ui.rewardvideo.RewardVideoCreative;

import java.lang.ref.WeakReference;

/**
 * Shows a RewardVideoCreative as the activity's content and turns the events of the creative
 * (AdActionListener) and of its media player (VideoPlayerListener) into VideoStateListener events.
 * Player errors are passed on with the player's own code.
 */
public class VideoPlayerImpl implements VideoPlayer, AdActionListener, VideoPlayerListener {

    private static final String TAG = "VideoPlayerImpl";

    private final VideoStateListener listener;
    private final RewardVideoCreative creative;
    /**
     * Set by play and read by the player callbacks, which do not carry the ad themselves.
     */
    private AdItemData adItemData;
    private MaterialFileData materialFileData;

    public VideoPlayerImpl(Activity activity, VideoStateListener listener) {
        this.listener = listener;
        // The creative gets the activity only through a weak reference, and this object as its
        // listener.
        creative = new RewardVideoCreative(new WeakReference<Activity>(activity), this);
        // setContentView replaces the activity's content instead of adding a layer over it.
        activity.setContentView(creative.getRootView());
    }

    @Override
    public void play(AdItemData adItemData, MaterialFileData materialFileData, String playUrl) {
        LogTool.debug(TAG, "play playUrl=" + playUrl);
        this.adItemData = adItemData;
        this.materialFileData = materialFileData;
        // The fields are set before bindData, so callbacks raised while binding already see the
        // new item.
        creative.bindData(adItemData, materialFileData, playUrl);
    }

    @Override
    public void pause() {
        creative.getPlayer().pause();
    }

    @Override
    public void resume() {
        creative.getPlayer().resume();
    }

    @Override
    public void release() {
        // The overlay switches to its paused state before the player is released.
        creative.onPlayPause();
        creative.getPlayer().release();
    }

    @Override
    public void handleConfigurationChanged() {
        creative.onConfigurationChanged();
    }

    @Override
    public void setVolumeOn(boolean volumeOn) {
        creative.setSoundOn(volumeOn);
    }

    @Override
    public void updateInstallState(String pkgName) {
        // The package name goes to the creative, which updates the click button.
        creative.onMaterialMatched(pkgName);
    }

    private View getPlayerView() {
        return creative.getPlayer().getView();
    }

    @Override
    public void onPlayProgress(View playerView, AdItemData adItemData, MaterialFileData materialFileData, long position) {
        // The position is passed on exactly as the creative reports it.
        listener.onVideoPlayProcess(playerView, adItemData, materialFileData, position);
    }

    @Override
    public void onCreativeClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position) {
        listener.onVideoClick(view, coordinate, adItemData, materialFileData, position);
    }

    @Override
    public void onOpenAppClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position) {
        listener.onLaunchApp(view, coordinate, adItemData, materialFileData, position);
    }

    @Override
    public void onCloseClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position) {
        listener.onVideoClose(view, coordinate, adItemData, materialFileData, position);
    }

    @Override
    public void onVolumeClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position, boolean on) {
        listener.onVolumeSwitchClick(view, coordinate, adItemData, materialFileData, position, on);
    }

    @Override
    public void onPrepare() {
        // Preparation is only logged; the listener hears about playback first at onStart.
        LogTool.debug(TAG, "onPrepare");
    }

    @Override
    public void onStart() {
        creative.onPlayStart();
        // The start is reported with the player's own view, not the creative's root view.
        listener.onVideoPlayStart(getPlayerView(), adItemData, materialFileData);
    }

    @Override
    public void onComplete() {
        creative.onPlayEnd();
        listener.onVideoPlayComplete(getPlayerView(), adItemData, materialFileData);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LogTool.debug(TAG, "onError errCode=" + errCode + ",errMsg=" + errMsg);
        creative.onPlayPause();
        // Only the code reaches the listener; the message goes to the log alone.
        listener.onError(errCode);
    }

    @Override
    public void onResume() {
        // A resume only restores the overlay. Unlike a pause, it sends nothing to the listener.
        creative.onPlayStart();
    }

    @Override
    public void onPause() {
        creative.onPlayPause();
        // The position is read from the player at the moment of the pause.
        listener.onVideoPlayPause(getPlayerView(), adItemData, materialFileData, creative.getPlayer().getCurrentPosition());
    }

    @Override
    public void onBufferingStart() {
        // Buffering start and end are only logged and never reach the listener.
        LogTool.debug(TAG, "onBufferingStart");
    }

    @Override
    public void onBufferingEnd() {
        LogTool.debug(TAG, "onBufferingEnd");
    }
}
