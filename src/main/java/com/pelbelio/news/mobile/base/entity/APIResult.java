/*
 * Holds a server reply as Gson fills it: a status code, a message and a payload of type T, read
 * only through getters.
 */
package com.pelbelio.news.mobile.base.entity;

/**
 * A reply {code, msg, data}.
 */
public class APIResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
