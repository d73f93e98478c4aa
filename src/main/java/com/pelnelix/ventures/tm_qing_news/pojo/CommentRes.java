package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One page of comments or replies.
 */
public class CommentRes extends BaseResult {
    @SerializedName("data")
    public InformationRes.Page<Comment> page;
}
