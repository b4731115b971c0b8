/*
 * Shows one ad item through an ImgBannerView and reports its show, clicks and close to the
 * BannerAdInteraction. Each bind places the close button and logo at the top edge and resets the
 * shown flag. onAdShow fires once per bind: at once if the view is already attached, otherwise
 * when the attach listener sees it added to a window. The image view's clicks come back through
 * the ActionListener methods and are forwarded as ad click or ad close. destroy detaches the view,
 * frees the image and drops the item, so a later attach reports nothing.
 */
package com.oppo.mobad.biz.ui.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.callback.BannerAdInteraction;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.event.action.ActionListener;

/**
 * Banner made of an ImgBannerView. The item counts as shown once the view is attached to a window;
 * a click on the image and on the close button go to the BannerAdInteraction.
 */
public class BannerViewImpl implements BannerView, ActionListener {
    private static final String TAG = "BannerViewImpl";

    private final BannerAdInteraction interaction;

    private final ImgBannerView adView;

    private AdItemData adItemData;

    /**
     * Whether onAdShow was sent for the item shown now.
     */
    private boolean showNotified;

    public BannerViewImpl(Context context, BannerAdInteraction interaction) {
        this.interaction = interaction;
        adView = new ImgBannerView(context, this);
        // Covers a bind done before the app adds the view to a window; the flag in notifyShow
        // keeps a detach and re-attach from reporting the same item twice.
        adView.getRootLayout().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                notifyShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public View getView() {
        return adView.getRootLayout();
    }

    @Override
    public void show(AdData adData) {
        if (null != adData && null != adData.getAdItemList() && adData.getAdItemList().size() > 0) {
            bind(adData.getAdItemList().get(0));
        } else {
            LogTool.warn(TAG, "show no ad item.");
        }
    }

    @Override
    public void show(AdItemData adItemData, int widthInDp, int heightInDp) {
        Context context = adView.getRootLayout().getContext();
        // Set before bind because ImgBannerView sizes the decoded image from these params. For
        // example, 320 x 0 dp gives a width of dip2px(320) and WRAP_CONTENT for the height, so the
        // decode falls back to the screen height.
        adView.getRootLayout().setLayoutParams(new RelativeLayout.LayoutParams(
                widthInDp > 0 ? ScreenUtils.dip2px(context, widthInDp) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightInDp > 0 ? ScreenUtils.dip2px(context, heightInDp) : ViewGroup.LayoutParams.WRAP_CONTENT));
        bind(adItemData);
    }

    @Override
    public void destroy() {
        LogTool.debug(TAG, "destroy");
        View view = adView.getRootLayout();
        // With no ViewGroup parent, nothing is removed.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adView.clearViews();
        adView.destroy();
        // Without an item, notifyShow sends nothing if the view is attached again.
        adItemData = null;
    }

    @Override
    public void onPrimaryClick(View view, int[] touchPoints, AdItemData data) {
        interaction.onAdClick(view, touchPoints, data);
    }

    @Override
    public void onSecondaryClick(View view, int[] touchPoints, AdItemData data) {
        interaction.onAdClose(view, touchPoints, data);
    }

    /**
     * The close button and the logo go to the top edge.
     */
    private void bind(AdItemData itemData) {
        adItemData = itemData;
        // Each bind, even of the same item, may report one show.
        showNotified = false;
        adView.bindAd(itemData, true);
        notifyShow();
    }

    private void notifyShow() {
        View view = adView.getRootLayout();
        // Needs an item, no report yet for it, and a window; if any of these is missing, the
        // report waits or is skipped.
        if (null != adItemData && !showNotified && view.isAttachedToWindow()) {
            showNotified = true;
            interaction.onAdShow(view, adItemData);
        }
    }
}
