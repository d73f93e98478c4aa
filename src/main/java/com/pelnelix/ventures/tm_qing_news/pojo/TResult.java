package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A reply whose data is one T.
 */
public class TResult<T> extends BaseResult {
    @SerializedName("data")
    public T data;
}
