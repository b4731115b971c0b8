package com.oppo.mobad.biz.ui.component.interaction;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;

/**
 * What a reward video creative reports to the widget that shows it. A coordinate array holds down
 * x, down y, up x, up y and may be null; positions are in milliseconds.
 */
public interface AdActionListener {

    void onPlayProgress(View playerView, AdItemData adItemData, MaterialFileData materialFileData, long position);

    void onCreativeClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position);

    /**
     * A click after the ad's app was installed (the button reads "立刻打开").
     */
    void onOpenAppClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position);

    void onCloseClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position);

    /**
     * @param on true when the sound is on after the click
     */
    void onVolumeClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long position, boolean on);
}
