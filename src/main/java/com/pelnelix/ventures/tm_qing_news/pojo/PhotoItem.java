package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a photo set, with its text.
 */
public class PhotoItem {
    @SerializedName("img")
    public String img;
    @SerializedName("content")
    public String content;
}
