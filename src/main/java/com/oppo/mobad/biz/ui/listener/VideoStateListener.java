package com.oppo.mobad.biz.ui.listener;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;

/**
 * Events of one reward video playback. The widget reports them to VideoActivity, which passes them
 * on to the ad registered under the play id. A coordinate array holds down x, down y, up x, up y
 * and may be null; positions are in milliseconds.
 */
public interface VideoStateListener {

    /**
     * Returned when no listener is registered, so callers never check for null.
     */
    VideoStateListener NO_OP_LISTENER = new VideoStateListener() {
        @Override
        public void onVideoClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition) {
        }

        @Override
        public void onVideoPlayStart(View view, AdItemData adItemData, MaterialFileData materialFileData) {
        }

        @Override
        public void onVideoPlayPause(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition) {
        }

        @Override
        public void onVideoPlayComplete(View view, AdItemData adItemData, MaterialFileData materialFileData) {
        }

        @Override
        public void onVideoPlayProcess(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition) {
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onVideoClose(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position) {
        }

        @Override
        public void onLandingPageOpen() {
        }

        @Override
        public void onLandingPageClose() {
        }

        @Override
        public void onVolumeSwitchClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition, boolean switchOn) {
        }

        @Override
        public void onLaunchApp(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition) {
        }
    };

    void onVideoClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    void onVideoPlayStart(View view, AdItemData adItemData, MaterialFileData materialFileData);

    void onVideoPlayPause(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    void onVideoPlayComplete(View view, AdItemData adItemData, MaterialFileData materialFileData);

    void onVideoPlayProcess(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    /**
     * From the widget: the player's error code; from VideoActivity to the ad: the SDK code (104xx).
     */
    void onError(int errorCode);

    void onVideoClose(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position);

    void onLandingPageOpen();

    void onLandingPageClose();

    /**
     * @param switchOn true when the sound is on after the click
     */
    void onVolumeSwitchClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition, boolean switchOn);

    void onLaunchApp(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);
}
