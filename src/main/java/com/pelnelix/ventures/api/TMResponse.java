package com.pelnelix.ventures.api;

/**
 * A reply {code, msg, data}; data is kept as Gson parses it raw (objects become maps, arrays lists).
 */
public class TMResponse {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
