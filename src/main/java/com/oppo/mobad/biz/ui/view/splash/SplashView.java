/*
 * Runs the splash in two stages on top of the activity's content: showPreloadPage adds a
 * full-screen preload layout, and showAd swaps it for the creative that the first material's type
 * picks. A single bottom view is built lazily and handed to whichever layout is shown; each
 * hand-over first detaches it from its current parent. Calls are expected in the order
 * showPreloadPage, showAd, destroy. showAd also works without a preload page, because removing a
 * null layout does nothing. A failure in showAd goes to the listener's onAdError and leaves the
 * preload page in place.
 */
package com.oppo.mobad.biz.ui.view.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.SplashTextData;
import com.oppo.mobad.biz.ui.splash.BaseSplashCreative;
import com.oppo.mobad.biz.ui.splash.ContainerImgSplashCreative;
import com.oppo.mobad.biz.ui.splash.FullVideoSplashCreative;
import com.oppo.mobad.biz.ui.splash.GraphicMixSplash;
import com.oppo.mobad.biz.ui.splash.ImgSplashCreative;
import com.oppo.mobad.biz.ui.splash.SplashBottomArea;
import com.oppo.mobad.biz.ui.splash.SplashPreLoadLayout;
import com.oppo.mobad.biz.ui.splash.VideoSplashAd;

/**
 * Shows the splash over the activity's content: first the preload page, then the creative that
 * the first material's type picks, with the bottom area moved from the one to the other. The
 * creative's events go to the SplashAdListener.
 */
public class SplashView implements ISplashView {
    private static final String TAG = "SplashView";

    /**
     * Material types of the first material, which pick the creative. 4 and 11 are the video types
     * that the splash ad caches before it shows them.
     */
    public static final int MATERIAL_TYPE_IMG = 1;  // 图片铺满整个开屏
    public static final int MATERIAL_TYPE_VIDEO = 4;  // 视频铺满整个开屏
    public static final int MATERIAL_TYPE_CONTAINER_IMG = 5;  // 图片只在上方容器内
    public static final int MATERIAL_TYPE_GRAPHIC_MIX = 6;  // 图标、标题与描述
    public static final int MATERIAL_TYPE_CONTAINER_VIDEO = 11;  // 视频只在上方容器内

    private final Activity activity;

    /**
     * Supplies the app's own bottom area and the texts for the default one.
     */
    private final SplashTextData splashTextData;

    private final SplashAdListener widgetListener;

    /**
     * The app's own bottom area, else a SplashBottomArea; created once.
     */
    private View bottomView;

    /**
     * Non-null only from showPreloadPage until a creative replaces it or destroy runs.
     */
    private RelativeLayout preloadLayout;

    /**
     * The creative on screen, kept so destroy can detach and release it.
     */
    private BaseSplashCreative creative;

    public SplashView(Activity activity, SplashTextData splashTextData, SplashAdListener widgetListener) {
        this.activity = activity;
        this.splashTextData = splashTextData;
        this.widgetListener = widgetListener;
    }

    @Override
    public void showPreloadPage() {
        LogTool.debug(TAG, "showPreloadPage");
        // The preload layout is built around the bottom view, which takeBottomView has already
        // detached from any other layout.
        preloadLayout = new SplashPreLoadLayout(activity, takeBottomView()).getLayout();
        // addContentView lays the page over the existing content at full size instead of replacing
        // that content.
        activity.addContentView(preloadLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showAd(AdData adData) {
        MaterialData materialData = getFirstMaterial(adData);
        // Null data, an empty item list, a null first item or an empty material list all end here.
        if (null == materialData) {
            LogTool.warn(TAG, "showAd no material to show.");
            widgetListener.onAdError("no material to show.");
            return;
        }
        int materialType = materialData.getMaterialType();
        LogTool.debug(TAG, "showAd materialType=" + materialType);
        BaseSplashCreative adCreative;
        // For example, a first material of type 5 gets a ContainerImgSplashCreative. Types 2, 3
        // and any other unlisted value fall to default. Each listed case hands the creative the
        // freshly detached bottom view.
        switch (materialType) {
            case MATERIAL_TYPE_IMG:
                adCreative = new ImgSplashCreative(activity, widgetListener, takeBottomView());
                break;
            case MATERIAL_TYPE_CONTAINER_IMG:
                adCreative = new ContainerImgSplashCreative(activity, widgetListener, takeBottomView());
                break;
            case MATERIAL_TYPE_VIDEO:
                adCreative = new FullVideoSplashCreative(activity, widgetListener, takeBottomView());
                break;
            case MATERIAL_TYPE_CONTAINER_VIDEO:
                adCreative = new VideoSplashAd(activity, widgetListener, takeBottomView());
                break;
            case MATERIAL_TYPE_GRAPHIC_MIX:
                adCreative = new GraphicMixSplash(activity, widgetListener, takeBottomView());
                break;
            default:
                // The bottom view stays in the preload page here, because only the listed cases
                // call takeBottomView.
                LogTool.warn(TAG, "showAd unsupported materialType=" + materialType);
                widgetListener.onAdError("unsupported material type " + materialType + ".");
                return;
        }
        // The creative took the bottom view out of the preload page, which it now replaces.
        removeFromParent(preloadLayout);
        preloadLayout = null;
        creative = adCreative;
        activity.addContentView(creative.getRootLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The data is given only after the creative's root layout has been added to the activity.
        creative.setAdData(adData);
    }

    @Override
    public void destroy() {
        LogTool.debug(TAG, "destroy");
        // removeFromParent accepts null, so destroy may come at any stage. A second call finds
        // both fields null and does nothing more.
        removeFromParent(preloadLayout);
        preloadLayout = null;
        if (null != creative) {
            removeFromParent(creative.getRootLayout());
            // The creative is detached first, then destroyed, then released, and finally dropped.
            creative.destroy();
            creative.release();
            creative = null;
        }
    }

    /**
     * The bottom view, taken out of the layout that held it, ready to be added to a new one.
     */
    private View takeBottomView() {
        // The view is built on first use only, so the preload page and the creative share the same
        // instance.
        if (null == bottomView) {
            // The app's bottom area is used when it gives one; otherwise a SplashBottomArea is
            // built from the splash texts.
            bottomView = null != splashTextData.getBottomArea() ? splashTextData.getBottomArea()
                    : new SplashBottomArea(activity, splashTextData).getView();
        }
        // A view can have only one parent, so it is detached before each hand-over to a new
        // layout.
        removeFromParent(bottomView);
        return bottomView;
    }

    private static void removeFromParent(View view) {
        // Null views and views without a ViewGroup parent are left as they are.
        if (null != view && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static MaterialData getFirstMaterial(AdData adData) {
        if (null != adData && null != adData.getAdItemList() && adData.getAdItemList().size() > 0) {
            AdItemData adItemData = adData.getAdItemList().get(0);
            if (null != adItemData && null != adItemData.getMaterialList()
                    && adItemData.getMaterialList().size() > 0) {
                // Only the first material of the first item is read; with two items, the second
                // item never affects which creative is chosen.
                return adItemData.getMaterialList().get(0);
            }
        }
        return null;
    }
}
