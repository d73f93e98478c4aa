package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an item, or a reply to a comment, with its likes.
 */
public class Comment {
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("member_nickname")
    public String nickname;
    @SerializedName("head_pic")
    public String headPic;
    @SerializedName("comment_content")
    public String content;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("like_id")
    public int likeId;
    @SerializedName("like_count")
    public int likeCount;
    @SerializedName("reply_count")
    public int replyCount;
}
