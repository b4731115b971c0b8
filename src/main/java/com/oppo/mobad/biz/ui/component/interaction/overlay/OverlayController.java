package com.oppo.mobad.biz.ui.component.interaction.overlay;

import com.oppo.mobad.biz.ui.creative.rewardvideo.callback.ClickCallback;

/**
 * A click-catching layer over the activity.
 */
public interface OverlayController {

    void setClickCallback(ClickCallback clickCallback);

    void show();

    void hide();
}
