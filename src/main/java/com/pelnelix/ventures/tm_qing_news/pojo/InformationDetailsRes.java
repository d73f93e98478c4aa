/*
 * Reply envelope that carries one item's details under the data key.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An item's details.
 */
public class InformationDetailsRes extends BaseResult {
    @SerializedName("data")
    public InformationDetails details;
}
