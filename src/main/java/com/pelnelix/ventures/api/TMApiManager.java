/*
 * The Builder collects adapter and converter factories, interceptors, headers and a cache flag.
 * build() assembles an OkHttp client and then a Retrofit on it. create() makes the service
 * objects, and call() subscribes an RxSubscriber to their replies. The header interceptor is
 * installed before every added interceptor, so those later interceptors, such as a logger, already
 * see the headers.
 */
package com.pelnelix.ventures.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A Retrofit set up by its Builder; call() runs a request on the IO threads and reports on the main
 * thread.
 */
public class TMApiManager {
    private final Retrofit retrofit;

    private TMApiManager(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Service methods that return Observable need an RxJava call adapter among the factories given
     * to the Builder.
     */
    public <S> S create(Class<S> service) {
        return retrofit.create(service);
    }

    public void call(Observable<ResponseBody> observable, RxSubscriber<?> subscriber) {
        // The request runs on the IO pool, and results are delivered on the main thread so
        // callbacks can update views. The subscriber is a DisposableObserver, so disposing it
        // stops delivery.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static class Builder {
        /**
         * 10 MiB, that is 10485760 bytes.
         */
        private static final long CACHE_SIZE = 10 * 1024 * 1024;
        private final Context context;
        private String baseUrl;
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        /**
         * Keeps the order in which headers were added; a later addHeader with the same name
         * replaces the value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean cache;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The server root, e.g. "http://host:8080"; the "/" Retrofit needs at the end is added here.
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * true keeps replies in an HTTP cache in the app's cache folder.
         */
        public Builder addCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Headers sent with every request.
         */
        public Builder addHeader(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public TMApiManager build() {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            if (!headers.isEmpty()) {
                // A copy, so headers added to the Builder after build() do not reach this client.
                final Map<String, String> sent = new LinkedHashMap<>(headers);
                client.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : sent.entrySet()) {
                            // header() replaces a same-named header already on the request rather
                            // than sending it twice.
                            request.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(request.build());
                    }
                });
            }
            // Run in the order they were added, after the header interceptor.
            for (Interceptor interceptor : interceptors) {
                client.addInterceptor(interceptor);
            }
            if (cache) {
                // Kept in the "http" subfolder of the app's cache folder; OkHttp stores and reuses
                // replies as their cache headers allow.
                client.cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE));
            }
            // baseUrl() must have been called first, or Retrofit refuses to build.
            Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client.build());
            // Retrofit asks factories in the order added, and the first one that handles a type is
            // used.
            for (CallAdapter.Factory factory : callAdapterFactories) {
                retrofit.addCallAdapterFactory(factory);
            }
            for (Converter.Factory factory : converterFactories) {
                retrofit.addConverterFactory(factory);
            }
            return new TMApiManager(retrofit.build());
        }
    }
}
