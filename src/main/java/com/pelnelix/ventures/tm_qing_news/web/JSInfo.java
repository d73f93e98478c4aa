/*
 * Holds the article metadata a page sends through the JS bridge, which Gson maps from snake_case
 * JSON keys.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import com.google.gson.annotations.SerializedName;

public class JSInfo {

    //是否可转载，0不可以，非0可以
    @SerializedName(value = "is_reprint")
    public int isReprint;

    @SerializedName(value = "information_id")
    public int informationId;

    //收藏Id
    @SerializedName(value = "star_id")
    public int starId;

    @SerializedName(value = "type")
    public int type;

    /**
     * Copies every field, so an older cached object takes the newer values in place.
     */
    public void update(JSInfo newInfo) {
        this.isReprint = newInfo.isReprint;
        this.informationId = newInfo.informationId;
        this.starId = newInfo.starId;
        this.type = newInfo.type;
    }
}
