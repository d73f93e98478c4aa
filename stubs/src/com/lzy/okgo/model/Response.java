package com.lzy.okgo.model;

/** Stand-in for OkGo's reply (see OkGo): its body, null when the request failed. */
public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
