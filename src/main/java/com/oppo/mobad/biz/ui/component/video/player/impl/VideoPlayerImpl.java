/*
 * Wraps an Android MediaPlayer behind the VideoPlayer calls and forwards its callbacks to one
 * VideoPlayerListener. The MediaPlayer is created lazily by initPlayer, which setVideoPath also
 * calls, and is dropped by release. setVideoPath must come before play, because play does nothing
 * while no player exists. The prepared and startWhenPrepared flags are shared between the caller's
 * play, pause and resume and the later onPrepared callback, so a play or resume asked for during
 * preparation starts the video in onPrepared. The Surface comes from the TextureView callbacks and
 * is attached at whichever comes later: player creation or texture availability.
 */
package com.oppo.mobad.biz.ui.component.video.player.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.component.video.player.VideoPlayer;
import com.oppo.mobad.biz.ui.component.video.player.listener.VideoPlayerListener;

/**
 * VideoPlayer on android.media.MediaPlayer, drawing on a TextureView. The player does not wait for
 * the surface: it is handed to the MediaPlayer whenever it becomes available.
 */
public class VideoPlayerImpl implements VideoPlayer, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    private static final String TAG = "VideoPlayerImpl";

    private final VideoPlayerListener listener;
    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Kept here so a volume set before initPlayer is applied to the MediaPlayer when it is
     * created.
     */
    private float volume = 1.0F;
    /**
     * True only between onPrepared and the next reset, error or release. Position, duration, pause
     * and resume check it because the MediaPlayer cannot be started or asked for timing before
     * preparation.
     */
    private boolean prepared = false;
    /**
     * Whether the video should run once prepared; pause before preparation clears it.
     */
    private boolean startWhenPrepared = false;

    public VideoPlayerImpl(Context context, VideoPlayerListener listener) {
        this.listener = listener;
        textureView = new TextureView(context);
        // Registered at construction, so a surface that appears before initPlayer is stored in the
        // surface field and attached later.
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public void initPlayer() {
        LogTool.debug(TAG, "initPlayer");
        // Later calls keep the existing player, so setVideoPath can call this every time.
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setVolume(volume, volume);
            if (null != surface) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public void setVideoPath(String path) {
        LogTool.debug(TAG, "setVideoPath path=" + path);
        initPlayer();
        try {
            // reset returns a used player to the idle state so that a new path can be set;
            // prepared is cleared along with it.
            mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            LogTool.warn(TAG, "setVideoPath", e);
            // Without a source the player cannot prepare, so it is dropped and play() does nothing.
            release();
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void play() {
        LogTool.debug(TAG, "play prepared=" + prepared);
        if (null == mediaPlayer) {
            return;
        }
        // Set before prepareAsync so that onPrepared, which runs later, knows to start the video.
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
            listener.onStart();
        } else {
            try {
                // Preparation runs asynchronously; start and onStart then happen in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogTool.warn(TAG, "prepareAsync", e);
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void pause() {
        LogTool.debug(TAG, "pause");
        startWhenPrepared = false;
        // The isPlaying check keeps onPause from being sent twice when the video is already
        // paused.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            listener.onPause();
        }
    }

    @Override
    public void resume() {
        LogTool.debug(TAG, "resume");
        if (null == mediaPlayer) {
            return;
        }
        // While not yet prepared, only the flag is set, and onPrepared later sends onStart rather
        // than onResume.
        if (!prepared) {
            startWhenPrepared = true;
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onResume();
        }
    }

    @Override
    public void release() {
        LogTool.debug(TAG, "release");
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing prepared makes getCurrentPosition and getDuration return 0 instead of touching
        // the released player.
        prepared = false;
        if (null != surface) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before preparation; once prepared, a 15-second video reports 15000 from
        // getDuration.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogTool.debug(TAG, "onPrepared startWhenPrepared=" + startWhenPrepared);
        prepared = true;
        listener.onPrepare();
        // The null check covers a release made while preparation was running.
        if (startWhenPrepared && null != mediaPlayer) {
            mediaPlayer.start();
            listener.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogTool.debug(TAG, "onCompletion");
        listener.onComplete();
    }

    /**
     * Returns true, so MediaPlayer does not also report completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogTool.debug(TAG, "onError what=" + what + ",extra=" + extra);
        // Clearing prepared makes position and duration fall back to 0, and a later play takes the
        // prepareAsync path again.
        prepared = false;
        listener.onError(what, "what=" + what + ",extra=" + extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the buffering events are handled; returning false leaves every other info event
        // unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                listener.onBufferingStart();
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                listener.onBufferingEnd();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept in the field so that initPlayer can attach it if the player is created after the
        // texture is ready.
        surface = new Surface(surfaceTexture);
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (null != mediaPlayer) {
            // The player is detached first, so it stops drawing into the surface that is released
            // just after.
            mediaPlayer.setSurface(null);
        }
        if (null != surface) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
