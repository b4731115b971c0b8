/*
 * Reads and sets the music stream volume and reads the ringer mode, fetching AudioManager from the
 * context on each call. When that service is missing, the reads fall back to 0 or
 * RINGER_MODE_NORMAL, and setVolume does nothing.
 */
package com.oppo.cmn.base.device.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media (music stream) volume, read and written through AudioManager, and the ringer mode.
 */
public final class AudioTool {

    private AudioTool() {
    }

    public static int getVolume(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return null != manager ? manager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /**
     * AudioManager's ringer mode: 0 silent, 1 vibrate, 2 normal.
     */
    public static int getRingerMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return null != manager ? manager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
    }

    public static void setVolume(Context context, int volume) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != manager) {
            // Flags 0 asks for no volume UI or sound; volume is a stream index, not a percentage.
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
}
