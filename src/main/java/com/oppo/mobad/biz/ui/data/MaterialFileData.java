/*
 * Holds one material file's url and md5, read from a JSON object or a Parcel. Both strings are
 * null when the JSON key is missing or JSON null. They travel through the Parcel as url, then md5,
 * which is the order the Parcel constructor reads them back.
 */
package com.oppo.mobad.biz.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One file of a material: where it is fetched from and the MD5 its content must have.
 */
public class MaterialFileData implements Parcelable {

    public static final Creator<MaterialFileData> CREATOR = new Creator<MaterialFileData>() {
        @Override
        public MaterialFileData createFromParcel(Parcel in) {
            return new MaterialFileData(in);
        }

        @Override
        public MaterialFileData[] newArray(int size) {
            return new MaterialFileData[size];
        }
    };

    private final String url;
    private final String md5;

    public MaterialFileData(JSONObject json) {
        url = DataJson.optString(json, "url");
        md5 = DataJson.optString(json, "md5");
    }

    /**
     * MaterialData's Parcel constructor reaches this through CREATOR for each entry of its four
     * file lists.
     */
    protected MaterialFileData(Parcel in) {
        url = in.readString();
        md5 = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(md5);
    }

    @Override
    public String toString() {
        return "MaterialFileData{url='" + url + "', md5='" + md5 + "'}";
    }
}
