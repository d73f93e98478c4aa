/*
 * Service record read by Gson from snake_case keys, returned inside TResult by serviceInfo.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo {

    @SerializedName("service_name")
    public String serviceName;

    @SerializedName("service_type")
    public int serviceType;

    @SerializedName("ak")
    public String ak;

    @SerializedName("android_src")
    public String androidSrc;

    @SerializedName("url")
    public String url;
}
