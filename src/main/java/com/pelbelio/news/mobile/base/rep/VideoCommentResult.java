/*
 * Holds one page of video comments as Gson fills it; each ListBean is one row of
 * VideoCommentAdapter. toString gives a short form for logs: the list's own toString, which prints
 * each comment through ListBean.toString.
 */
package com.pelbelio.news.mobile.base.rep;

import java.util.List;

/**
 * A page of video comments.
 */
public class VideoCommentResult {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "VideoCommentResult{list=" + list + "}";
    }

    /**
     * One comment: who wrote it, when, and how many replies it has.
     */
    public static class ListBean {
        private int comment_id;
        private String comment_content;
        private String member_name;
        private String head_pic;
        private String create_time;
        /**
         * Shown as the count on the reply button of top-level rows.
         */
        private int reply_count;

        public int getComment_id() {
            return comment_id;
        }

        public String getComment_content() {
            return comment_content;
        }

        public String getMember_name() {
            return member_name;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getReply_count() {
            return reply_count;
        }

        @Override
        public String toString() {
            // For example, a comment with id 7 and content hi prints as 7:hi.
            return comment_id + ":" + comment_content;
        }
    }
}
