package com.oppo.mobad.biz.ui.component.video.player;

import android.view.View;

/**
 * Plays one video file or URL on a view. Events go to the VideoPlayerListener given to the
 * implementation; positions and durations are in milliseconds.
 */
public interface VideoPlayer {

    void initPlayer();

    View getView();

    void setVideoPath(String path);

    /**
     * Prepares the video if needed and starts it.
     */
    void play();

    void pause();

    void resume();

    void release();

    /**
     * @param volume 0.0f sound off, 1.0f sound on
     */
    void setVolume(float volume);

    long getCurrentPosition();

    long getDuration();
}
