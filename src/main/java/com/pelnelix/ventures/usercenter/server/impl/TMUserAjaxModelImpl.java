/*
 * Sends config, third-party login, relief article, background picture and advert list requests
 * through one shared TMApiManager that sets no token header. getInstance must be called before any
 * request method, since they all read the static manager it builds. Each method creates a
 * TMUserAcAPIService proxy, gets the endpoint's call and passes it with an RxSubscriber holding a
 * path label and the caller's callback.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * des:User相关的接口对外交互Model
 */

public class TMUserAjaxModelImpl implements TMUserAjaxModel {

    static TMUserAjaxModelImpl instance;
    static Context mContext;
    static TMApiManager tmApiManager;

    /**
     * Builds the object and manager only on the first call. Later calls return the same object and
     * replace only mContext, so the manager keeps the context it was first built with.
     */
    public static TMUserAjaxModelImpl getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMUserAjaxModelImpl();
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
    public void getConfig(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // mapStr goes through Utils.createJson, as in the matching method of
        // TMLoginedUserAjaxModelImpl, but without a token header.
        tmApiManager.call(tmUserAcAPIService.getConfig(Utils.createJson(mapStr)), new RxSubscriber<>("/api/Appconf/getConfig", rxStringCallback));
    }

    @Override
    public void thirdLogin(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.thirdLogin(Utils.createJson(mapStr)), new RxSubscriber<>("/Member/login/anotherLogin", rxStringCallback));
    }

    @Override
    public void getReliefArticle(RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.getReliefArticle(), new RxSubscriber<>("/Member/Article/getReliefArticle.html", rxStringCallback));
    }

    @Override
    public void getBackground(RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // getBackground maps to the service call getBackGroupPic and sends nothing beyond the base
        // URL.
        tmApiManager.call(tmUserAcAPIService.getBackGroupPic(), new RxSubscriber<>("/system/system/getBackGroupPic.html", rxStringCallback));
    }

    @Override
    public void getAdvList(RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Takes no arguments, so every call sends the same request.
        tmApiManager.call(tmUserAcAPIService.getAdvList(), new RxSubscriber<>("/member/adv/getAdvList.html", rxStringCallback));
    }
}
