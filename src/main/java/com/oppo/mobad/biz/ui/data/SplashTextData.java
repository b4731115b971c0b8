package com.oppo.mobad.biz.ui.data;

import android.view.View;

/**
 * What the splash shows under the ad: the app's title and description, or the app's own bottom view.
 */
public class SplashTextData {

    private String title;
    private String desc;
    private View bottomArea;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public View getBottomArea() {
        return bottomArea;
    }

    public void setBottomArea(View bottomArea) {
        this.bottomArea = bottomArea;
    }
}
