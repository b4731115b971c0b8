/*
 * Holds one ad item, built either from its JSON object or from a Parcel so that it can travel
 * between Android components in an Intent or Bundle. The JSON constructor reads each key with an
 * opt call, so a missing number or boolean gives 0 or false; materials and the logo file are
 * parsed by their own data classes. writeToParcel and the Parcel constructor must keep the same
 * field order. A Parcel has no keys, so a missing or swapped field shifts every read after it.
 */
package com.oppo.mobad.biz.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a response: ids, click action, tracking URLs, display rules and its materials.
 */
public class AdItemData implements Parcelable {

    /**
     * Used by readParcelable, createTypedArrayList and similar Parcel calls to rebuild items; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<AdItemData> CREATOR = new Creator<AdItemData>() {
        @Override
        public AdItemData createFromParcel(Parcel in) {
            return new AdItemData(in);
        }

        @Override
        public AdItemData[] newArray(int size) {
            return new AdItemData[size];
        }
    };
    /**
     * Keeps the order of the JSON array, with non-object entries skipped.
     */
    private final List<MaterialData> materialList;
    // epoch milliseconds
    private final long expireTime;
    private final String adId;
    private final String requestId;
    private final String posId;
    private final String respId;
    private final String traceId;
    private final String adSource;
    private final int interactionType;
    private final String pkgName;
    private final String pkgChannel;
    private final String targetUrl;
    private final String extraUrl;
    private final String extraInfo;
    private final String instantAppId;
    private final String instantAppKey;
    private final List<String> exposeUrls;
    private final List<String> clickUrls;
    private final List<String> closeUrls;
    private final List<String> trackingUrls;
    // minutes
    private final int exposeValidTime;
    // minutes
    private final int clickValidTime;
    // seconds
    private final int reqInterval;
    // milliseconds
    private final long countdownMillis;
    private final boolean skippable;
    private final boolean showLogo;
    private final String logoText;
    private final MaterialFileData logoFile;
    private final int rewardScene;
    private final int playMode;
    private final boolean remindAtCellular;

    /**
     * Each key is read on its own, so a wrong type or a missing key changes only that field to its
     * default and does not stop parsing.
     */
    public AdItemData(JSONObject json) {
        materialList = new ArrayList<MaterialData>();
        // A missing key leaves the list empty. Callers that read get(0), such as the bottom bars
        // of the reward video creative, need at least one material.
        JSONArray materials = json.optJSONArray("materialList");
        if (null != materials) {
            for (int i = 0; i < materials.length(); i++) {
                JSONObject material = materials.optJSONObject(i);
                if (null != material) {
                    materialList.add(new MaterialData(material));
                }
            }
        }
        expireTime = json.optLong("expireTime");
        adId = DataJson.optString(json, "adId");
        requestId = DataJson.optString(json, "requestId");
        posId = DataJson.optString(json, "posId");
        respId = DataJson.optString(json, "respId");
        traceId = DataJson.optString(json, "traceId");
        adSource = DataJson.optString(json, "adSource");
        interactionType = json.optInt("interactionType");
        pkgName = DataJson.optString(json, "pkgName");
        pkgChannel = DataJson.optString(json, "pkgChannel");
        targetUrl = DataJson.optString(json, "targetUrl");
        extraUrl = DataJson.optString(json, "extraUrl");
        extraInfo = DataJson.optString(json, "extraInfo");
        instantAppId = DataJson.optString(json, "instantAppId");
        instantAppKey = DataJson.optString(json, "instantAppKey");
        exposeUrls = DataJson.optStringList(json, "exposeUrls");
        clickUrls = DataJson.optStringList(json, "clickUrls");
        closeUrls = DataJson.optStringList(json, "closeUrls");
        trackingUrls = DataJson.optStringList(json, "trackingUrls");
        exposeValidTime = json.optInt("exposeValidTime");
        clickValidTime = json.optInt("clickValidTime");
        reqInterval = json.optInt("reqInterval");
        // A missing key reads as 0.
        countdownMillis = json.optLong("countdownMillis");
        // optBoolean gives false for an absent key, so an item without these flags is not
        // skippable, shows no logo and gives no cellular reminder.
        skippable = json.optBoolean("skippable");
        showLogo = json.optBoolean("showLogo");
        logoText = DataJson.optString(json, "logoText");
        JSONObject logo = json.optJSONObject("logoFile");
        // Null when the key is absent or is not an object, so callers of getLogoFile must handle
        // null. writeParcelable writes a null marker, and readParcelable turns it back into null.
        logoFile = null != logo ? new MaterialFileData(logo) : null;
        rewardScene = json.optInt("rewardScene");
        playMode = json.optInt("playMode");
        remindAtCellular = json.optBoolean("remindAtCellular");
    }

    protected AdItemData(Parcel in) {
        // Pairs with writeTypedList and builds each MaterialData through its CREATOR.
        materialList = in.createTypedArrayList(MaterialData.CREATOR);
        expireTime = in.readLong();
        adId = in.readString();
        requestId = in.readString();
        posId = in.readString();
        respId = in.readString();
        traceId = in.readString();
        adSource = in.readString();
        interactionType = in.readInt();
        pkgName = in.readString();
        pkgChannel = in.readString();
        targetUrl = in.readString();
        extraUrl = in.readString();
        extraInfo = in.readString();
        instantAppId = in.readString();
        instantAppKey = in.readString();
        exposeUrls = in.createStringArrayList();
        clickUrls = in.createStringArrayList();
        closeUrls = in.createStringArrayList();
        trackingUrls = in.createStringArrayList();
        exposeValidTime = in.readInt();
        clickValidTime = in.readInt();
        reqInterval = in.readInt();
        countdownMillis = in.readLong();
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value read counts as
        // true.
        skippable = in.readInt() != 0;
        showLogo = in.readInt() != 0;
        logoText = in.readString();
        // MaterialFileData's class loader is passed so the Parcel can load that class by name when
        // it rebuilds the logo.
        logoFile = in.readParcelable(MaterialFileData.class.getClassLoader());
        rewardScene = in.readInt();
        playMode = in.readInt();
        remindAtCellular = in.readInt() != 0;
    }

    public List<MaterialData> getMaterialList() {
        // Returns the stored list itself, so a caller that changes it also changes this item.
        return materialList;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getAdId() {
        return adId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPosId() {
        return posId;
    }

    public String getRespId() {
        return respId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getInteractionType() {
        return interactionType;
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

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getInstantAppId() {
        return instantAppId;
    }

    public String getInstantAppKey() {
        return instantAppKey;
    }

    public List<String> getExposeUrls() {
        return exposeUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getCloseUrls() {
        return closeUrls;
    }

    public List<String> getTrackingUrls() {
        return trackingUrls;
    }

    public int getExposeValidTime() {
        return exposeValidTime;
    }

    public int getClickValidTime() {
        return clickValidTime;
    }

    public int getReqInterval() {
        return reqInterval;
    }

    public long getCountdownMillis() {
        return countdownMillis;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public String getLogoText() {
        return logoText;
    }

    public MaterialFileData getLogoFile() {
        return logoFile;
    }

    public int getRewardScene() {
        return rewardScene;
    }

    public int getPlayMode() {
        return playMode;
    }

    public boolean isRemindAtCellular() {
        return remindAtCellular;
    }

    @Override
    public int describeContents() {
        // 0 because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format the Parcel constructor reads back. A new field
        // has to be added at the same place in both.
        dest.writeTypedList(materialList);
        dest.writeLong(expireTime);
        dest.writeString(adId);
        dest.writeString(requestId);
        dest.writeString(posId);
        dest.writeString(respId);
        dest.writeString(traceId);
        dest.writeString(adSource);
        dest.writeInt(interactionType);
        dest.writeString(pkgName);
        dest.writeString(pkgChannel);
        dest.writeString(targetUrl);
        dest.writeString(extraUrl);
        dest.writeString(extraInfo);
        dest.writeString(instantAppId);
        dest.writeString(instantAppKey);
        dest.writeStringList(exposeUrls);
        dest.writeStringList(clickUrls);
        dest.writeStringList(closeUrls);
        dest.writeStringList(trackingUrls);
        dest.writeInt(exposeValidTime);
        dest.writeInt(clickValidTime);
        dest.writeInt(reqInterval);
        dest.writeLong(countdownMillis);
        dest.writeInt(skippable ? 1 : 0);
        dest.writeInt(showLogo ? 1 : 0);
        dest.writeString(logoText);
        // The flags are passed on so that the nested MaterialFileData is written in the same
        // context as this item.
        dest.writeParcelable(logoFile, flags);
        dest.writeInt(rewardScene);
        dest.writeInt(playMode);
        dest.writeInt(remindAtCellular ? 1 : 0);
    }

    @Override
    public String toString() {
        // Nested materials and the logo file appear through their own toString.
        return "AdItemData{materialList=" + materialList
                + ", expireTime=" + expireTime
                + ", adId='" + adId + '\''
                + ", requestId='" + requestId + '\''
                + ", posId='" + posId + '\''
                + ", respId='" + respId + '\''
                + ", traceId='" + traceId + '\''
                + ", adSource='" + adSource + '\''
                + ", interactionType=" + interactionType
                + ", pkgName='" + pkgName + '\''
                + ", pkgChannel='" + pkgChannel + '\''
                + ", targetUrl='" + targetUrl + '\''
                + ", extraUrl='" + extraUrl + '\''
                + ", extraInfo='" + extraInfo + '\''
                + ", instantAppId='" + instantAppId + '\''
                + ", instantAppKey='" + instantAppKey + '\''
                + ", exposeUrls=" + exposeUrls
                + ", clickUrls=" + clickUrls
                + ", closeUrls=" + closeUrls
                + ", trackingUrls=" + trackingUrls
                + ", exposeValidTime=" + exposeValidTime
                + ", clickValidTime=" + clickValidTime
                + ", reqInterval=" + reqInterval
                + ", countdownMillis=" + countdownMillis
                + ", skippable=" + skippable
                + ", showLogo=" + showLogo
                + ", logoText='" + logoText + '\''
                + ", logoFile=" + logoFile
                + ", rewardScene=" + rewardScene
                + ", playMode=" + playMode
                + ", remindAtCellular=" + remindAtCellular
                + '}';
    }
}
