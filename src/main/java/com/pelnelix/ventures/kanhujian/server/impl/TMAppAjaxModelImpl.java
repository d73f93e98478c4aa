/*
 * Implements TMAppAjaxModel by building a Retrofit proxy of TMAppApiServer from a shared
 * TMApiManager and handing each call's Observable back to that manager, together with an
 * RxSubscriber tagged by the endpoint path. getInstance must run before any request method,
 * because it creates both the singleton and the manager. The manager, with its base URL, RxJava2
 * and Gson factories, logging interceptor and cache off, is built only once.
 */
package com.pelnelix.ventures.kanhujian.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.kanhujian.server.TMAppAjaxModel;
import com.pelnelix.ventures.kanhujian.server.apiserver.TMAppApiServer;
import com.pelnelix.ventures.kanhujian.server.config.TMAppUrlConfig;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMAppAjaxModelImpl implements TMAppAjaxModel {

    static TMAppAjaxModelImpl instance;
    static Context mContext;
    static TMApiManager tmApiManager;

    /**
     * Each call overwrites mContext, but the manager keeps the context from the first call, since
     * it is built only while instance is null.
     */
    public static TMAppAjaxModelImpl getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMAppAjaxModelImpl();
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false)
                    .build();
        }
        return instance;
    }

    @Override
    public void getStartConfig(RxStringCallback callback) {
        // A fresh proxy is created from the same manager on every request; the subscriber's first
        // argument is the endpoint path, here GET_START_CONFIG.
        TMAppApiServer server = tmApiManager.create(TMAppApiServer.class);
        tmApiManager.call(server.getStartConfig(), new RxSubscriber<>(TMAppUrlConfig.GET_START_CONFIG, callback));
    }

    @Override
    public void getStartConfig(int startId, RxStringCallback callback) {
        TMAppApiServer server = tmApiManager.create(TMAppApiServer.class);
        // Shares the GET_START_CONFIG tag with the no-argument form, so both requests reach the
        // callback under the same path.
        tmApiManager.call(server.getStartConfig(startId), new RxSubscriber<>(TMAppUrlConfig.GET_START_CONFIG, callback));
    }

    @Override
    public void getConfig(String json, RxStringCallback callback) {
        TMAppApiServer server = tmApiManager.create(TMAppApiServer.class);
        // The json text is turned into a request body by Utils.createJson and posted as the body,
        // not as query parameters.
        tmApiManager.call(server.getConfig(Utils.createJson(json)), new RxSubscriber<>(TMAppUrlConfig.GET_CONFIG, callback));
    }

    @Override
    public void checkUpdateClient(int versionCode, String platform, RxStringCallback callback) {
        TMAppApiServer server = tmApiManager.create(TMAppApiServer.class);
        tmApiManager.call(server.checkUpdateClient(versionCode, platform), new RxSubscriber<>(TMAppUrlConfig.CHECK_UPDATE_CLIENT, callback));
    }
}
