/*
 * Shows the first ad item as an image banner inside an untitled, transparent dialog of 300 by 250
 * dp, and tears that dialog down again. show first calls destroy, so at most one dialog exists at
 * a time. It then binds the item to the ImgBannerView and builds the dialog around the banner's
 * root layout. It reports the show to the interaction once the dialog is visible. Banner clicks
 * arrive through ActionListener: the primary click becomes onAdClick and the secondary click
 * becomes onAdClose.
 */
package com.oppo.mobad.biz.ui.view.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.callback.InterstitialAdInteraction;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.event.action.ActionListener;
import com.oppo.mobad.biz.ui.view.banner.ImgBannerView;

/**
 * Interstitial in a dialog over the activity: the item's image with the close button and the logo
 * at its top edge. Show, image click, close button and back key go to the InterstitialAdInteraction.
 */
public class InterstitialViewImpl implements InterstitialView, ActionListener {
    private static final String TAG = "InterstitialViewImpl";

    /**
     * Size of the interstitial in dp.
     */
    private static final int AD_WIDTH = 300;

    private static final int AD_HEIGHT = 250;

    private final Activity activity;

    private final InterstitialAdInteraction interaction;

    /**
     * Created once in the constructor and kept for the object's life; destroy calls its clearViews
     * and destroy but keeps the reference, so every later show binds into the same banner.
     */
    private final ImgBannerView adView;

    /**
     * Null before the first show and after destroy; each show replaces it.
     */
    private Dialog dialog;

    public InterstitialViewImpl(Activity activity, InterstitialAdInteraction interaction) {
        this.activity = activity;
        this.interaction = interaction;
        adView = new ImgBannerView(activity, this);
    }

    @Override
    public void show(AdData adData) {
        // Null data, a null list or an empty list stops here with only a warning: no dialog
        // appears and the interaction is not called.
        if (null == adData || null == adData.getAdItemList() || adData.getAdItemList().size() <= 0) {
            LogTool.warn(TAG, "show no ad item.");
            return;
        }
        // Only the first item is used; it may still be null, which the log line allows for and
        // which is passed on to bindAd as it is.
        final AdItemData adItemData = adData.getAdItemList().get(0);
        LogTool.debug(TAG, "show adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        // Dismisses any earlier dialog and detaches the banner's root layout, since a View can
        // have only one parent and setContentView would fail on a view still attached.
        destroy();
        final View view = adView.getRootLayout();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.dip2px(activity, AD_WIDTH),
                ScreenUtils.dip2px(activity, AD_HEIGHT));
        view.setLayoutParams(params);
        adView.bindAd(adItemData, true);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same fixed-size params go to the dialog, so its window lays the banner out at 300 by
        // 250 dp.
        dialog.setContentView(view, params);
        if (null != dialog.getWindow()) {
            // A transparent window background leaves only the banner visible, without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside touches do not close the dialog, and the key listener below swallows back, so
        // closing is left to the interaction and to destroy.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // onShow runs once the dialog is on screen, so the view reported to the
                // interaction is attached by then.
                interaction.onAdShow(view, adItemData);
            }
        });
        // The back key is passed on once, on its down event; both of its events are consumed so
        // the dialog does not cancel itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (KeyEvent.ACTION_DOWN == event.getAction()) {
                        interaction.onBackKeyDown(event, adItemData);
                    }
                    return true;
                }
                // Keys other than back keep the dialog's default handling.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void destroy() {
        if (null != dialog) {
            LogTool.debug(TAG, "destroy");
            // The listeners are cleared first so the dropped dialog no longer holds the
            // interaction and the item through them.
            dialog.setOnShowListener(null);
            dialog.setOnKeyListener(null);
            // Only a showing dialog is dismissed; one already closed is simply dropped.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        // This runs even when no dialog existed, so the first show and a repeated destroy pass
        // through it too; a view without a parent is left alone.
        View view = adView.getRootLayout();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adView.clearViews();
        adView.destroy();
    }

    @Override
    public void onPrimaryClick(View view, int[] touchPoints, AdItemData adItemData) {
        // The primary click on the banner counts as the ad click.
        interaction.onAdClick(view, touchPoints, adItemData);
    }

    @Override
    public void onSecondaryClick(View view, int[] touchPoints, AdItemData adItemData) {
        // The secondary click on the banner counts as a close request; the dialog stays up until
        // destroy is called.
        interaction.onAdClose(view, touchPoints, adItemData);
    }
}
