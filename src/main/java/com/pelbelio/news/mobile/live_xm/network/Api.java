package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.network.API;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The video and live module's Retrofit service (RxJava 2) on the app's server.
 */
public class Api {
    private static Api instance;
    public final ApiService service;
    private final String baseUrl;

    private Api(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * One service per server address: a new one when the address has changed.
     */
    public static synchronized Api getInstance() {
        if (instance == null || !instance.baseUrl.equals(API.globalBaseAPI())) {
            instance = new Api(API.globalBaseAPI());
        }
        return instance;
    }
}
