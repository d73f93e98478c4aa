package com.pelnelix.ventures.usercenter.server.bean;

/**
 * One row of the reading history: either a day's title row (is_title, title_big) or a read item.
 */
public class UcHistoryListData {

    private boolean is_title = false;
    private String title_big;
    /**
     * JSON text holding "androidInfo" {native, src, paramStr, wwwFolder}: what a tap opens.
     */
    private String extend;
    /**
     * Seconds since the epoch.
     */
    private long create_time;
    private String intro;
    /**
     * 1 article, otherwise video.
     */
    private int type;

    public UcHistoryListData() {
    }

    public boolean getIs_title() {
        return is_title;
    }

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }

    public String getTitle_big() {
        return title_big;
    }

    public void setTitle_big(String title_big) {
        this.title_big = title_big;
    }

    public String getExtend() {
        return extend;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getIntro() {
        return intro;
    }

    public int getType() {
        return type;
    }
}
