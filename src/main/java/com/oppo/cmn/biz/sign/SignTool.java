package com.oppo.cmn.biz.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.utils.AdUtils;

/**
 * The key that prefixes the landing-page sign (jsSign): the digest of the app's signing
 * certificate, so the page side can rebuild it from the app's known certificate.
 */
public final class SignTool {

    private static final String TAG = "SignTool";

    private SignTool() {
    }

    /**
     * Digest of the first signing certificate of the app, or "" when the app has none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignKey(Context context) {
        String signKey = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (null != info.signatures && info.signatures.length > 0) {
                signKey = AdUtils.md5(info.signatures[0].toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.warn(TAG, "getSignKey", e);
        }
        return signKey;
    }
}
