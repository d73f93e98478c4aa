package com.pelbelio.news.mobile.base.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the base library's RxJava 1 Retrofit services against the app's server.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final Retrofit retrofit;
    private final String baseUrl;

    private NetworkManager(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * One manager per server address: a new one when the address has changed.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null || !instance.baseUrl.equals(API.globalBaseAPI())) {
            instance = new NetworkManager(API.globalBaseAPI());
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
