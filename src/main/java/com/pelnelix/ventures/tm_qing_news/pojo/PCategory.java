/*
 * Plate list reply, extending BaseResult with the data array mapped to categories.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PCategory extends BaseResult {

    @SerializedName("data")
    public List<Category> categoryList;

    public static class Category{
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("is_show")
        public int isShow;

        /**
         * transient, so Gson neither reads nor writes it; it stays null until set in code.
         */
        public transient Class targetClazz;
    }

}
