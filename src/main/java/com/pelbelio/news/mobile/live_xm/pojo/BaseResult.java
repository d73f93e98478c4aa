package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A reply {code, msg}.
 */
public class BaseResult {
    public int code;
    public String msg;
}
