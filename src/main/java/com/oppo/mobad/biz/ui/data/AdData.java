/*
 * Parses one ad server response from JSON into final fields. Every key is read with an opt call,
 * so a missing number reads as 0 and a missing or non-array item list gives an empty list.
 */
package com.oppo.mobad.biz.ui.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to one fetch: result code and message, expire time and the ad items.
 */
public class AdData {

    private final int code;
    private final String msg;
    // epoch milliseconds
    private final long expireTime;
    private final List<AdItemData> adItemList;

    public AdData(JSONObject json) {
        code = json.optInt("code");
        msg = DataJson.optString(json, "msg");
        expireTime = json.optLong("expireTime");
        adItemList = new ArrayList<AdItemData>();
        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array: [{...}, 5, {...}] yields two items.
        JSONArray items = json.optJSONArray("adItemList");
        if (null != items) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (null != item) {
                    adItemList.add(new AdItemData(item));
                }
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<AdItemData> getAdItemList() {
        return adItemList;
    }

    @Override
    public String toString() {
        return "AdData{code=" + code
                + ", msg='" + msg + '\''
                + ", expireTime=" + expireTime
                + ", adItemList=" + adItemList
                + '}';
    }
}
