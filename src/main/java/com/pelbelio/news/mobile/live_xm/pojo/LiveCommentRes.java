package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of a live's comments and how many it has in all.
 */
public class LiveCommentRes {
    public int total;
    public List<Comment> commentList;

    public static class Comment {
        public String content;
        public String username;

        public Comment() {
        }
    }
}
