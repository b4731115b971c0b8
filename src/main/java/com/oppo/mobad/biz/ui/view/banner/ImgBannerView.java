package com.oppo.mobad.biz.ui.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.event.action.ActionListener;
import com.oppo.mobad.biz.ui.util.ViewUtils;

import java.util.List;

/**
 * Image ad: the first image of the item fills the root layout, with the close button and the logo
 * in the corners of the top or bottom edge. A tap on the image is the primary click, a tap on the
 * close button the secondary one.
 */
public final class ImgBannerView extends AbstractBannerView {
    private static final String TAG = "ImgBannerView";

    /**
     * Created in initViews, which runs before the field initializers of this class, so neither
     * field may have an initializer.
     */
    private ImageView imageView;

    private Bitmap imageBitmap;

    public ImgBannerView(Context context, ActionListener clickHandler) {
        super(context, clickHandler);
    }

    @Override
    protected void initViews() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Decodes the image within the root layout's size (the screen's for a side that is not fixed),
     * so the root layout's params must be set before this.
     */
    @Override
    public void bindAd(AdItemData adItemData, boolean isTop) {
        LogTool.debug(TAG, "bindAd isTop=" + isTop + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        clearViews();
        destroy();
        rootLayout.addView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MaterialFileData imageFile = getFirstImageFile(adItemData);
        if (null != imageFile) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            int width = null != params && params.width > 0 ? params.width : ScreenUtils.getScreenWidth(context);
            int height = null != params && params.height > 0 ? params.height : ScreenUtils.getScreenHeight(context);
            imageBitmap = ViewUtils.decodeBitmap(imageFile.getUrl(), width, height);
            imageView.setImageBitmap(imageBitmap);
        }
        addCloseButton(isTop);
        addLogoView(adItemData, isTop);
        bindPrimaryClick(imageView, adItemData);
        bindSecondaryClick(closeButton, adItemData);
    }

    /**
     * Recycles the image; safe to call twice.
     */
    public void destroy() {
        if (null != imageBitmap && !imageBitmap.isRecycled()) {
            imageView.setImageBitmap(null);
            imageBitmap.recycle();
            LogTool.debug(TAG, "imageBitmap.recycle()");
        }
        imageBitmap = null;
    }

    private static MaterialFileData getFirstImageFile(AdItemData adItemData) {
        if (null != adItemData && null != adItemData.getMaterialList() && adItemData.getMaterialList().size() > 0) {
            MaterialData materialData = adItemData.getMaterialList().get(0);
            if (null != materialData) {
                List<MaterialFileData> files = materialData.getImageFileList();
                if (null != files && files.size() > 0) {
                    return files.get(0);
                }
            }
        }
        return null;
    }
}
