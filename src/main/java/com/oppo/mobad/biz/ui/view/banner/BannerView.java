package com.oppo.mobad.biz.ui.view.banner;

import android.view.View;

import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;

/**
 * A banner the app adds to its own layout; also renders one item of a native template ad at a
 * given size. All calls on the main thread.
 */
public interface BannerView {

    /**
     * The view to add to the app's layout; the same view for every show.
     */
    View getView();

    /**
     * Shows the first item of adData at the banner size (full width, 57 dp high).
     */
    void show(AdData adData);

    /**
     * Shows adItemData at the size in dp. A size of 0 or less leaves that side to the layout the
     * view is added to: match parent for the width, wrap content for the height.
     */
    void show(AdItemData adItemData, int widthInDp, int heightInDp);

    /**
     * Takes the view out of its parent and frees its image; safe to call twice.
     */
    void destroy();
}
