/*
 * Holds one live of the live list as Gson fills it from the server's field names, with nested
 * beans for the station, each cover and the stream. There are only getters, so values come only
 * from deserialization. Any field the reply leaves out stays null, or 0 for numbers.
 */
package com.pelbelio.news.mobile.base.entity;

import java.util.List;

/**
 * A live as the live list shows it: its station, covers (attchments), counts and its stream (live).
 */
public class Live {
    private int id;
    private String title;
    private String content;
    private String human_hour;
    private String live_tuwen_url;
    /**
     * The three counts are plain ints and read 0 when the reply has no such key.
     */
    private int commentable_count;
    private int like_count;
    private int online_count;
    private StationBean station;
    /**
     * Spelled attchments to match the reply's key; Gson maps by field name, so renaming it would
     * leave the list null.
     */
    private List<AttchmentsBean> attchments;
    /**
     * Null when the reply has no live object, so readers of the stream must check it first.
     */
    private LiveBean live;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHuman_hour() {
        return human_hour;
    }

    public String getLive_tuwen_url() {
        return live_tuwen_url;
    }

    public int getCommentable_count() {
        return commentable_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getOnline_count() {
        return online_count;
    }

    public StationBean getStation() {
        return station;
    }

    public List<AttchmentsBean> getAttchments() {
        return attchments;
    }

    public LiveBean getLive() {
        return live;
    }

    public static class StationBean {
        private String title;
        private String logo;

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }
    }

    public static class AttchmentsBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The stream: status 0 not started, 1 live, 2 replay; where it plays live and where its replay is.
     */
    public static class LiveBean {
        private int status;
        private String live_url;
        private String playback_url;

        public int getStatus() {
            return status;
        }

        public String getLive_url() {
            return live_url;
        }

        public String getPlayback_url() {
            return playback_url;
        }
    }
}
