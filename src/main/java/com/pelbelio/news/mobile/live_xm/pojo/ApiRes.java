package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A reply {code, msg, data}.
 */
public class ApiRes<T> extends BaseResult {
    public T data;
}
