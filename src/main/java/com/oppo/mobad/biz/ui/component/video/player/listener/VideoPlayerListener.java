package com.oppo.mobad.biz.ui.component.video.player.listener;

/**
 * Callbacks of a VideoPlayer, all on the main thread.
 */
public interface VideoPlayerListener {

    /**
     * The video is prepared; its duration is known from now on.
     */
    void onPrepare();

    void onStart();

    void onComplete();

    void onError(int errCode, String errMsg);

    void onResume();

    void onPause();

    void onBufferingStart();

    void onBufferingEnd();
}
