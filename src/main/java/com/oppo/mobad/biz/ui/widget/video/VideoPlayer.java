package com.oppo.mobad.biz.ui.widget.video;

import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;

/**
 * The reward video on screen: the creative with its overlay and the media player under it, as
 * VideoActivity drives it.
 */
public interface VideoPlayer {

    /**
     * Binds the ad to the creative and starts playing playUrl (a cached file or a stream URL).
     */
    void play(AdItemData adItemData, MaterialFileData materialFileData, String playUrl);

    void pause();

    void resume();

    void release();

    void handleConfigurationChanged();

    /**
     * @param volumeOn true turns the video's sound on
     */
    void setVolumeOn(boolean volumeOn);

    /**
     * The ad's app with this package name was installed; the click button turns to opening it.
     */
    void updateInstallState(String pkgName);
}
