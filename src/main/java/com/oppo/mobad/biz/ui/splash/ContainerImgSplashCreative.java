/*
 * Image splash in which the ad image fills a container about 0.7875 of the screen height at the
 * top, with the caller's content view below it. setAdData passes only the first item on.
 * setAdItemData adds the banner, wires clicks on the image, decodes and shows the first image
 * file, adds the skip or countdown button, starts the countdown and reports the show. destroy
 * recycles the decoded bitmap, and release does nothing.
 */
package com.oppo.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.util.ViewUtils;

import java.util.List;

/*****************************************************************
 * 描述 : 图片闪屏布局类
 *****************************************************************/
public final class ContainerImgSplashCreative extends BaseSplashCreative {
    /*****************************************************************
    * log tag。
    *****************************************************************/
    private static final String TAG = "ImgSplash";

    /*****************************************************************
    * 主视图
    *****************************************************************/
    private ImageView imageView;

    /*****************************************************************
    * 当前的主视图图片
    *****************************************************************/
    private Bitmap imageBitmap;

    public ContainerImgSplashCreative(Context context, SplashAdListener adListener, View contentView) {
        super(context, adListener,contentView);
    }

    @Override
    public void initView() {
        // Runs from the base constructor before this class's field initializers; imageView and
        // imageBitmap have none, so these assignments survive. The id lets addContentView place
        // the content view below the container.
        containerLayout = new RelativeLayout(appContext);
        containerLayout.setId(contentViewId);

        imageView = new ImageView(appContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerLayout.addView(imageView, imgParams);

        // Container height comes from getSplashHeight, and the image fills the container.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getSplashHeight(appContext));
        rootLayout.addView(containerLayout, containerParams);
        addContentView();
    }

    @Override
    public void setAdData(AdData adData) {
        // A null AdData or an empty item list does nothing; only the item at index 0 is shown.
        if (null != adData) {
            List<AdItemData> adItemDataList = adData.getAdItemList();
            if (null != adItemDataList && adItemDataList.size() > 0) {
                AdItemData adItemData = adItemDataList.get(0);
                setAdItemData(adItemData);
            }
        }
    }

    @Override
    public void setAdItemData(AdItemData adItemData) {
        if (null != adItemData) {
            // Assumes the material list has at least one entry.
            MaterialData materialData = adItemData.getMaterialList().get(0);
            if (null != materialData) {
                addBottomBannerView(adItemData);
                // Only the image view reports ad clicks, not the rest of the container.
                setClickListeners(imageView, adItemData);

                // With no image file, or when decoding returns null, the image stays blank, but
                // the button, the countdown and onAdShow still happen.
                List<MaterialFileData> materialFileDatas = materialData.getImageFileList();
                if (null != materialFileDatas && materialFileDatas.size() > 0 && null != materialFileDatas.get(0)) {
                    imageBitmap = ViewUtils.decodeBitmap(materialFileDatas.get(0).getUrl()
                            , ScreenUtils.getScreenWidth(appContext)
                            , ScreenUtils.getScreenHeight(appContext));
                    if (null != imageBitmap) {
                        imageView.setImageBitmap(imageBitmap);
                    }
                }
                // Must come before startCountdown, which uses the countdownView created here.
                addSkipButton(adItemData);
                startCountdown(adItemData);
                if (null != adListener) {
                    adListener.onAdShow(rootLayout, adItemData);
                }
            }
        }
    }

    @Override
    public void release() {
    }

    /*****************************************************************
     * 方法描述 : 回收图片.
     *****************************************************************/
    @Override
    public void destroy() {
        // Setting the field to null after recycling makes a second call a no-op; any exception is
        // logged.
        try {
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
                imageBitmap = null;
                LogTool.debug(TAG, "mImgBitmap.recycle()");
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "");
        }
    }

}
