package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Stand-in for OkGo's POST (see OkGo): a form, or a multipart form once a file is added. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    protected okhttp3.Request build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) form.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                // Every file is sent as application/octet-stream; OkGo's own request guesses each
                // file's type from its name instead.
                form.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(MediaType.get("application/octet-stream"), f));
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
