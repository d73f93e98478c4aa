/*
 * Holds one channel's id, name, enable flag and position, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel are a pair that must stay
 * in step: two strings, then two ints, read back in the order they are written. CREATOR is what
 * the platform calls to rebuild single beans and arrays.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel of the video home: a plate, or a fixed channel (ids -1 live, -2 TV, -3 radio).
 */
public class NewsChannelBean implements Parcelable {
    private String channelId;
    private String channelName;
    private int isEnable;
    private int position;

    public NewsChannelBean() {
    }

    /**
     * Reads channelId, channelName, isEnable and position in writeToParcel's order; reordering
     * either side silently swaps values between fields.
     */
    protected NewsChannelBean(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        isEnable = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeInt(isEnable);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsChannelBean> CREATOR = new Creator<NewsChannelBean>() {
        @Override
        public NewsChannelBean createFromParcel(Parcel in) {
            return new NewsChannelBean(in);
        }

        @Override
        public NewsChannelBean[] newArray(int size) {
            return new NewsChannelBean[size];
        }
    };

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
