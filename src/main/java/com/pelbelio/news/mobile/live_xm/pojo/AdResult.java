package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ads of a place: {code, msg, data: [{video_src}]}.
 */
public class AdResult extends BaseResult {
    @SerializedName("data")
    public List<Ad> ad;

    public static class Ad {
        @SerializedName("video_src")
        public String videoSrc;
    }
}
