/*
 * Holds app settings read by Gson from a TResult reply; the config_json object is mapped into the
 * nested Config.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

//APP的设置信息
public class AppConfig {
    @SerializedName("config_id")
    public int configId;
    @SerializedName("config_json")
    public Config config;

    /**
     * Site name, logos and matrix switch; keys absent from the JSON leave null or false.
     */
    public static class Config {
        @SerializedName("appSiteName")
        public String appSiteName;
        @SerializedName("siteLogo")
        public String siteLogo;
        @SerializedName("siteHomeLogo")
        public String siteHomeLogo;
        @SerializedName("matrixSwitch")
        public boolean matrixSwitch;
        @SerializedName("matrixLogo")
        public String matrixLogo;
    }
}
