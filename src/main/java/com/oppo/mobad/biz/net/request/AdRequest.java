package com.oppo.mobad.biz.net.request;

import android.util.Base64;

import com.oppo.cmn.base.log.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad fetch: which app and position ask for which ad type, with the SDK version and the
 * device id (a DevId encoded by DevId.ADAPTER).
 */
public class AdRequest {

    private static final String TAG = "AdRequest";

    private final String appId;
    private final String posId;
    private final int adType;
    private final int sdkVerCode;
    private final String sdkVerName;
    private final byte[] devId;

    public AdRequest(String appId, String posId, int adType, int sdkVerCode, String sdkVerName, byte[] devId) {
        this.appId = appId;
        this.posId = posId;
        this.adType = adType;
        this.sdkVerCode = sdkVerCode;
        this.sdkVerName = sdkVerName;
        this.devId = devId;
    }

    /**
     * The request body the ad server reads; devId goes as base64 of the encoded DevId.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("posId", posId);
            json.put("adType", adType);
            json.put("sdkVerCode", sdkVerCode);
            json.put("sdkVerName", sdkVerName);
            json.put("devId", null != devId ? Base64.encodeToString(devId, Base64.NO_WRAP) : null);
        } catch (JSONException e) {
            LogTool.warn(TAG, "toJson", e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "AdRequest{appId='" + appId + '\''
                + ", posId='" + posId + '\''
                + ", adType=" + adType
                + ", sdkVerCode=" + sdkVerCode
                + ", sdkVerName='" + sdkVerName + '\''
                + ", devIdBytes=" + (null != devId ? devId.length : 0)
                + '}';
    }
}
