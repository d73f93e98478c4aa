package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Stand-in for OkGo's request (see OkGo): collects the parameters, sends the request with OkHttp and answers
 * the callback on the main thread, onStart before the request goes out.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R params(String key, String value) {
        // A null value is sent as an empty string here, while OkGo's own params leave out a key
        // whose value is null.
        params.put(key, value == null ? "" : value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    protected abstract okhttp3.Request build();

    public void execute(final StringCallback callback) {
        callback.onStart((Request<String, ? extends Request>) this);
        OkGo.CLIENT.newCall(build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                boolean ok = response.isSuccessful();
                MAIN.post(() -> {
                    if (ok) callback.onSuccess(new Response<>(body));
                    else callback.onError(new Response<>(body));
                });
            }
        });
    }
}
