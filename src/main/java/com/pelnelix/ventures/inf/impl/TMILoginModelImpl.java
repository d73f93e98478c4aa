/*
 * Singleton login model that sends login, third-party login and verification-code requests through
 * one shared TMApiManager. Each method JSON-encodes its params string with Utils.createJson,
 * builds the call from TMLoginAPIService and hands it to tmApiManager.call. The call goes with an
 * RxSubscriber tagged by the endpoint path. Both login methods wrap the caller's callback so that
 * the TMUser from a successful reply is saved with TMSharedPUtil before the caller hears of it.
 * getInstance must run before any request, because it creates tmApiManager.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.service.TMLoginAPIService;

import io.reactivex.annotations.NonNull;

import okhttp3.RequestBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMILoginModelImpl implements TMILoginModel {


    static TMILoginModelImpl instance;
    static TMApiManager tmApiManager;

    /**
     * Stored as the application context, not the caller's context; onNext uses it to save the
     * user.
     */
    static Context mContext;

    /**
     * mContext is refreshed on every call, but the instance and its TMApiManager are built only on
     * the first call. No token header is added, so later calls never rebuild the client.
     */
    public static TMILoginModelImpl getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (instance == null) {
            instance = new TMILoginModelImpl();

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
    public void login(String params, TMUserCallback<TMUser> callBack) {
        TMLoginAPIService userService = tmApiManager.create(TMLoginAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        // The inner callback lets callBack be null: the user is still saved and only the
        // forwarding is skipped.
        tmApiManager.call(userService.login(requestBody), new RxSubscriber<>("member/login/memberLogin", new TMUserCallback<TMUser>() {
            @Override
            public void onError(Object call, Throwable e) {
                if (callBack != null)
                    callBack.onError(call, e);
            }

            @Override
            public void onCancel(Object call, Throwable e) {
                if (callBack != null)
                    callBack.onCancel(call, e);
            }

            @Override
            public void onNext(Object call, int code, String message, TMUser data) {
                // The save comes before the forward, so when callBack.onNext runs the stored user
                // already holds data.
                TMSharedPUtil.saveTMUser(mContext, data);
                if (callBack != null)
                    callBack.onNext(call, code, message, data);
            }
        }));
    }

    @Override
    public void getValidateCode(String params, @NonNull TMValidateCodeCallback<TMValidateCode> callback) {
        TMLoginAPIService tmLoginAPIService = tmApiManager.create(TMLoginAPIService.class);
        RequestBody requestBody = Utils.createJson(params);

        // The caller's callback goes straight to RxSubscriber with no wrapper, so nothing is
        // stored locally on success.
        tmApiManager.call(tmLoginAPIService.getValidateCode(requestBody), new RxSubscriber<>("member/member/sendMsg", callback));
    }

    @Override
    public void loginThird(String params, TMUserCallback<TMUser> callBack) {
        TMLoginAPIService userService = tmApiManager.create(TMLoginAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        // Mirrors login with a different endpoint and service method; a successful third-party
        // login also overwrites the saved user.
        tmApiManager.call(userService.loginThird(requestBody), new RxSubscriber<>("/member/login/anotherLogin/", new TMUserCallback<TMUser>() {
            @Override
            public void onError(Object call, Throwable e) {
                if (callBack != null)
                    callBack.onError(call, e);
            }

            @Override
            public void onCancel(Object call, Throwable e) {
                if (callBack != null)
                    callBack.onCancel(call, e);
            }

            @Override
            public void onNext(Object call, int code, String message, TMUser data) {
                TMSharedPUtil.saveTMUser(mContext, data);
                if (callBack != null)
                    callBack.onNext(call, code, message, data);
            }
        }));
    }
}
