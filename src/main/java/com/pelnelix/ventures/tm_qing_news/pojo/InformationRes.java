package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of news items.
 */
public class InformationRes extends BaseResult {
    @SerializedName("data")
    public Page<Information> page;

    /**
     * A page of a paged list, with the number of pages.
     */
    public static class Page<T> {
        @SerializedName("list")
        public List<T> list;
        @SerializedName("total_page")
        public int totalPage;
    }
}
