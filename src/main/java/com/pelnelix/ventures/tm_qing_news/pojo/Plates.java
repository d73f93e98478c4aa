/*
 * Index list reply, extending BaseResult with plates that each bundle their entries and template
 * settings.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Plates extends BaseResult {
    @SerializedName("data")
    public List<Plate> plateList;

    public static class Plate{

        @SerializedName("plate_id")
        public int plateId;

        @SerializedName("plate_name")
        public String plateName;

        /**
         * Filled from information_list despite the field's name.
         */
        @SerializedName("information_list")
        public List<Information> serviceLists;

        @SerializedName("template_conf")
        public TemplateConf templateConf;

        /**
         * transient, so Gson skips it and it starts at 0.
         */
        public transient int discoverPageIndex;

    }

    public static class TemplateConf{
        @SerializedName("style")
        public String style;

        /**
         * limit is kept as a String, not a number.
         */
        @SerializedName("limit")
        public String limit;
    }
}
