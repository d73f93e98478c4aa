package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A video's detail: {code, msg, data: VideoItem}.
 */
public class VideoDetailRes extends BaseResult {
    @SerializedName("data")
    public VideoItem videoItem;
}
