package com.oppo.mobad.biz.ui.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the optional values of the ad server's JSON for the data classes.
 */
final class DataJson {

    private DataJson() {
    }

    /**
     * The string under key, or null when the key is missing or JSON null.
     */
    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * The strings of the array under key; an empty list when the key is missing.
     */
    static List<String> optStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }

    static List<MaterialFileData> optFileList(JSONObject json, String key) {
        List<MaterialFileData> list = new ArrayList<MaterialFileData>();
        JSONArray array = json.optJSONArray(key);
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (null != item) {
                    list.add(new MaterialFileData(item));
                }
            }
        }
        return list;
    }
}
