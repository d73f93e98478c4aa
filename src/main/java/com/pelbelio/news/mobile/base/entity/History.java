package com.pelbelio.news.mobile.base.entity;

/**
 * One of the member's lives: its times ("yyyy-MM-dd HH:mm:ss"), cover, status (0 not started, 1 live,
 * 2 done) and the address the camera pushes to.
 */
public class History {
    private int id;
    private String title;
    private String start_time;
    private String end_time;
    private int status;
    private String push_url;
    private Attachment attachment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    public String getPush_url() {
        return push_url;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public static class Attachment {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
