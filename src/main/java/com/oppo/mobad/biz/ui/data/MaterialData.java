/*
 * Holds one ad material, parsed once from a JSON object, and lets it cross process or activity
 * boundaries as a Parcelable. The JSON constructor fills every field through org.json's opt
 * readers and DataJson, so missing numbers become 0, missing booleans false, missing strings null
 * and missing file arrays empty lists. writeToParcel and the Parcel constructor carry the same
 * eighteen fields in the same order. The four file lists go through MaterialFileData's CREATOR.
 * All fields are final, so after construction only the returned lists can change.
 */
package com.oppo.mobad.biz.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.List;

/**
 * One material of an ad item: its texts, its click target and its files.
 */
public class MaterialData implements Parcelable {

    /**
     * Parcel rebuilds a MaterialData through this creator; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<MaterialData> CREATOR = new Creator<MaterialData>() {
        @Override
        public MaterialData createFromParcel(Parcel in) {
            return new MaterialData(in);
        }

        @Override
        public MaterialData[] newArray(int size) {
            return new MaterialData[size];
        }
    };

    private final int materialType;
    private final int interactionType;
    private final int endCardType;
    private final String title;
    private final String desc;
    private final String pkgName;
    private final String pkgChannel;
    private final String targetUrl;
    private final String landingPage;
    private final String extraInfo;
    private final String adId;
    private final boolean forceJsInit;
    private final boolean wholeAdClickable;
    private final long videoDuration;
    private final List<MaterialFileData> materialFileList;
    private final List<MaterialFileData> videoFileList;
    private final List<MaterialFileData> imageFileList;
    private final List<MaterialFileData> iconFileList;

    /**
     * Every value has a default, so a JSON object with none of these keys still builds a material:
     * the ints and the long become 0 and the booleans false. org.json coerces compatible types, so
     * "interactionType":"3" yields 3, while a non-numeric string yields 0.
     */
    public MaterialData(JSONObject json) {
        materialType = json.optInt("materialType");
        interactionType = json.optInt("interactionType");
        endCardType = json.optInt("endCardType");
        // DataJson.optString returns null both for a missing key and for JSON null, never the text
        // "null".
        title = DataJson.optString(json, "title");
        desc = DataJson.optString(json, "desc");
        pkgName = DataJson.optString(json, "pkgName");
        pkgChannel = DataJson.optString(json, "pkgChannel");
        targetUrl = DataJson.optString(json, "targetUrl");
        landingPage = DataJson.optString(json, "landingPage");
        extraInfo = DataJson.optString(json, "extraInfo");
        adId = DataJson.optString(json, "adId");
        forceJsInit = json.optBoolean("forceJsInit");
        wholeAdClickable = json.optBoolean("wholeAdClickable");
        videoDuration = json.optLong("videoDuration");
        // Each list holds one MaterialFileData per JSON object in the array. Non-object entries
        // are skipped, and a missing key gives an empty list rather than null.
        materialFileList = DataJson.optFileList(json, "materialFileList");
        videoFileList = DataJson.optFileList(json, "videoFileList");
        imageFileList = DataJson.optFileList(json, "imageFileList");
        iconFileList = DataJson.optFileList(json, "iconFileList");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later read onto the wrong
     * data.
     */
    protected MaterialData(Parcel in) {
        materialType = in.readInt();
        interactionType = in.readInt();
        endCardType = in.readInt();
        title = in.readString();
        desc = in.readString();
        pkgName = in.readString();
        pkgChannel = in.readString();
        targetUrl = in.readString();
        landingPage = in.readString();
        extraInfo = in.readString();
        adId = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, so any non-zero int reads back as
        // true.
        forceJsInit = in.readInt() != 0;
        wholeAdClickable = in.readInt() != 0;
        videoDuration = in.readLong();
        // Each list must be read back with MaterialFileData.CREATOR, in the same order as the four
        // writeTypedList calls.
        materialFileList = in.createTypedArrayList(MaterialFileData.CREATOR);
        videoFileList = in.createTypedArrayList(MaterialFileData.CREATOR);
        imageFileList = in.createTypedArrayList(MaterialFileData.CREATOR);
        iconFileList = in.createTypedArrayList(MaterialFileData.CREATOR);
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getEndCardType() {
        return endCardType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isForceJsInit() {
        return forceJsInit;
    }

    public boolean isWholeAdClickable() {
        return wholeAdClickable;
    }

    /** Duration of the video material in ms. */
    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this material.
     */
    public List<MaterialFileData> getMaterialFileList() {
        return materialFileList;
    }

    public List<MaterialFileData> getVideoFileList() {
        return videoFileList;
    }

    public List<MaterialFileData> getImageFileList() {
        return imageFileList;
    }

    public List<MaterialFileData> getIconFileList() {
        return iconFileList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the Parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(materialType);
        dest.writeInt(interactionType);
        dest.writeInt(endCardType);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(pkgName);
        dest.writeString(pkgChannel);
        dest.writeString(targetUrl);
        dest.writeString(landingPage);
        dest.writeString(extraInfo);
        dest.writeString(adId);
        dest.writeInt(forceJsInit ? 1 : 0);
        dest.writeInt(wholeAdClickable ? 1 : 0);
        dest.writeLong(videoDuration);
        // A list built from JSON is never null, so after a round trip the lists come back non-null
        // with the same entries.
        dest.writeTypedList(materialFileList);
        dest.writeTypedList(videoFileList);
        dest.writeTypedList(imageFileList);
        dest.writeTypedList(iconFileList);
    }

    @Override
    public String toString() {
        // Strings that were absent print as 'null' inside the quotes, and each list prints through
        // MaterialFileData.toString.
        return "MaterialData{materialType=" + materialType
                + ", interactionType=" + interactionType
                + ", endCardType=" + endCardType
                + ", title='" + title + '\''
                + ", desc='" + desc + '\''
                + ", pkgName='" + pkgName + '\''
                + ", pkgChannel='" + pkgChannel + '\''
                + ", targetUrl='" + targetUrl + '\''
                + ", landingPage='" + landingPage + '\''
                + ", extraInfo='" + extraInfo + '\''
                + ", adId='" + adId + '\''
                + ", forceJsInit=" + forceJsInit
                + ", wholeAdClickable=" + wholeAdClickable
                + ", videoDuration=" + videoDuration
                + ", materialFileList=" + materialFileList
                + ", videoFileList=" + videoFileList
                + ", imageFileList=" + imageFileList
                + ", iconFileList=" + iconFileList
                + '}';
    }
}
