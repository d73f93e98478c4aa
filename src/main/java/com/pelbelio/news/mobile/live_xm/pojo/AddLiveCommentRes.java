package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The reply to a new live comment: ret, else msg is a JSON text {message}.
 */
public class AddLiveCommentRes {
    public boolean ret;
    public String msg;

    public static class Msg {
        public String message;
    }
}
