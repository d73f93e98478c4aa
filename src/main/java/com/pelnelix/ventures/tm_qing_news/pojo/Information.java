/*
 * Carries one article entry, parsed from JSON by Gson and passed between Android components as a
 * Parcelable. Gson fills fields by their serialized names, while the Parcel constructor and
 * writeToParcel copy a fixed subset of them in one shared order.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Information implements Parcelable {
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("information_title")
    public String informationTitle;
    @SerializedName("information_img")
    public String informationImg;
    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("content")
    public String content;
    @SerializedName("resource")
    public String resource;

    /**
     * Declared after the content fields but written and read first in the parcel; the order in the
     * parcel methods, not here, is what must stay in step.
     */
    @SerializedName("used_id")
    public int used_id;
    @SerializedName("banner_used_id")
    public int bannerUsedId;
    @SerializedName("type")
    public int type;
    @SerializedName("banner_module_name")
    public String bannerModuleName;
    @SerializedName("banner_used_type")
    public int bannerUsedType;
    @SerializedName("module_name")
    public String moduleName;
    @SerializedName("banner_used_title")
    public String bannerusedTitle;
    @SerializedName("time")
    public String time;
    //应用内跳转的
    @SerializedName("h5url")
    public String h5url;
    @SerializedName("top")
    public int top;
    @SerializedName("url")
    public String url;


    /**
     * Reads exactly the fifteen values writeToParcel writes, in the same order, since a Parcel has
     * no field names; swapping two reads of the same kind shifts values silently. Fields outside
     * these fifteen keep their Java defaults.
     */
    protected Information(Parcel in) {
        used_id = in.readInt();
        informationId = in.readInt();
        informationTitle = in.readString();
        informationImg = in.readString();
        thumbnail = in.readString();
        content = in.readString();
        resource = in.readString();
        bannerUsedId = in.readInt();
        type = in.readInt();
        bannerModuleName = in.readString();
        bannerUsedType = in.readInt();
        moduleName = in.readString();
        bannerusedTitle = in.readString();
        time = in.readString();
        h5url = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when reading this type from a
     * Parcel.
     */
    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added to the parcel must be written here and read in the constructor at the
        // same position.
        parcel.writeInt(used_id);
        parcel.writeInt(informationId);
        parcel.writeString(informationTitle);
        parcel.writeString(informationImg);
        parcel.writeString(thumbnail);
        parcel.writeString(content);
        parcel.writeString(resource);
        parcel.writeInt(bannerUsedId);
        parcel.writeInt(type);
        parcel.writeString(bannerModuleName);
        parcel.writeInt(bannerUsedType);
        parcel.writeString(moduleName);
        parcel.writeString(bannerusedTitle);
        parcel.writeString(time);
        parcel.writeString(h5url);
    }
}
