package com.oppo.cmn.base.device.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media (music stream) volume, read and written through AudioManager.
 */
public final class AudioTool {

    private AudioTool() {
    }

    public static int getVolume(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return null != manager ? manager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public static void setVolume(Context context, int volume) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != manager) {
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
}
