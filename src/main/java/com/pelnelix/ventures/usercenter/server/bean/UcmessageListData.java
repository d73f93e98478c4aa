/*
 * Holds one pushed message's title, text, push time and link as read-only fields; with no setters,
 * push_time stays the text it was given rather than a parsed time.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * One pushed message of the message list.
 */
public class UcmessageListData {

    private String title;
    private String push_time;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
