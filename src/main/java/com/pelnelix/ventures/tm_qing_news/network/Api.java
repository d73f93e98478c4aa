/*
 * Lazily builds one Retrofit client, whose ApiService every caller shares through getInstance.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The news module's server: one ApiService on ServerConfig's URL, with Gson replies and RxJava 2 calls.
 */
public class Api {
    private static Api instance;

    /**
     * Callers reach the endpoints through this field, as Api.getInstance().service.
     */
    public ApiService service;

    private Api() {
        service = new Retrofit.Builder()
                .baseUrl(ServerConfig.VERSION_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized, so two threads calling first at the same moment cannot build two clients.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }
}
