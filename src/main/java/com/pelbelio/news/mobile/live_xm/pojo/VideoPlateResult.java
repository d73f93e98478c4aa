/*
 * Gson model for a response whose data array holds plates, each carrying its own video list and an
 * integer flag for whether the plate is shown.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 视频板块
 */
public class VideoPlateResult extends BaseResult {

    @SerializedName("data")
    public List<VideoPlate> videoPlateList;

    public static class VideoPlate {
        /**
         * 板块下的视频
         */
        @SerializedName("video_list")
        public List<VideoItem> videoItemList;
        /**
         * 是否显示板块
         */
        @SerializedName("is_show")
        public int isShow;
    }

}
