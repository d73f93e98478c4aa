/*
 * Holds one article's detail data, parsed by Gson and passed between components as a Parcelable.
 * Gson fills fields by serialized name, including the image list and the related-entry list. The
 * parcel carries only the other twenty-one int and String fields, written and read in one shared
 * order.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InformationDetails implements Parcelable {

    @SerializedName("information_id")
    public int informationId;

    @SerializedName("information_title")
    public String informationTitle;

    @SerializedName("img_arr")
    public List<PhotoItem> imgArray;

    @SerializedName("reporter")
    public String reporter;

    @SerializedName("editor")
    public String editor;

    @SerializedName("class_name")
    public String className;

    @SerializedName("star_count")
    public int starCount;

    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("scan_num")
    public int scanNum;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("time")
    public String time;

    @SerializedName("about_list")
    public ArrayList<Information> aboutList;

    /**
     * The JSON key is longitude while the field is named location; the value stays a String.
     */
    @SerializedName("longitude")
    public String location;

    @SerializedName("star_id")
    public int starId;

    /**
     * is_reprint and is_original are kept as ints, not booleans.
     */
    @SerializedName("is_reprint")
    public int isReprint;

    @SerializedName("is_original")
    public int isOriginal;

    @SerializedName("original_intro")
    public String originalIntro;

    @SerializedName("original_url")
    public String originalUrl;

    @SerializedName("thumbs_up_num")
    public int thumbsUpNum;

    @SerializedName("like_id")
    public int likeId;

    /**
     * The three default_ counters are separate ints from scan_num and thumbs_up_num; nothing here
     * combines them.
     */
    @SerializedName("default_forward_num")
    public int defaultForwardNum;
    @SerializedName("default_scan_num")
    public int defaultScanNum;
    @SerializedName("default_thumbs_up_num")
    public int defaultThumbsupNum;

    /**
     * Reads the twenty-one values in the order writeToParcel writes them; imgArray and aboutList
     * are not read, so they stay null in the rebuilt object.
     */
    protected InformationDetails(Parcel in) {
        informationId = in.readInt();
        informationTitle = in.readString();
        reporter = in.readString();
        editor = in.readString();
        className = in.readString();
        starCount = in.readInt();
        commentCount = in.readInt();
        scanNum = in.readInt();
        createTime = in.readString();
        time = in.readString();
        location = in.readString();
        starId = in.readInt();
        isReprint = in.readInt();
        isOriginal = in.readInt();
        originalIntro = in.readString();
        originalUrl = in.readString();
        thumbsUpNum = in.readInt();
        likeId = in.readInt();
        defaultForwardNum = in.readInt();
        defaultScanNum = in.readInt();
        defaultThumbsupNum = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<InformationDetails> CREATOR = new Creator<InformationDetails>() {
        @Override
        public InformationDetails createFromParcel(Parcel in) {
            return new InformationDetails(in);
        }

        @Override
        public InformationDetails[] newArray(int size) {
            return new InformationDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new parcelled field must be added here and in the constructor at the same position, or
        // every later read shifts.
        parcel.writeInt(informationId);
        parcel.writeString(informationTitle);
        parcel.writeString(reporter);
        parcel.writeString(editor);
        parcel.writeString(className);
        parcel.writeInt(starCount);
        parcel.writeInt(commentCount);
        parcel.writeInt(scanNum);
        parcel.writeString(createTime);
        parcel.writeString(time);
        parcel.writeString(location);
        parcel.writeInt(starId);
        parcel.writeInt(isReprint);
        parcel.writeInt(isOriginal);
        parcel.writeString(originalIntro);
        parcel.writeString(originalUrl);
        parcel.writeInt(thumbsUpNum);
        parcel.writeInt(likeId);
        parcel.writeInt(defaultForwardNum);
        parcel.writeInt(defaultScanNum);
        parcel.writeInt(defaultThumbsupNum);
    }
}
