package com.oppo.cmn.module.ui.cmn;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.oppo.cmn.base.res.asset.AssetUtils;

/**
 * A text button whose background is two asset images, one for the normal and one for the pressed
 * state.
 */
public class ImageTextButton extends TextView {

    public ImageTextButton(Context context, String normalImageName, String pressedImageName) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, AssetUtils.getDrawable(context, pressedImageName));
        background.addState(new int[]{}, AssetUtils.getDrawable(context, normalImageName));
        setBackground(background);
    }
}
