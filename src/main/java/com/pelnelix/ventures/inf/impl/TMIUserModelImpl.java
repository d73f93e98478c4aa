/*
 * User-account model for profile updates, password and code checks, messages, collections, history
 * and comments, all sent through a static TMApiManager. getInstance rebuilds that manager on every
 * call with a token header read from TMSharedPUtil at that moment, while the model instance is
 * created once. Requests therefore carry whichever token was stored at the latest getInstance
 * call. Write-style methods take a params string, JSON-encode it with Utils.createJson and pass
 * the body to the matching TMUserAPIService method, while list methods pass their LinkedHashMap
 * straight to the service. Each call goes to tmApiManager.call with an RxSubscriber tagged by its
 * endpoint path, and the caller's callback is passed on unwrapped.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.service.TMUserAPIService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMIUserModelImpl implements TMIUserModel {


    /**
     * Created once and reused; its methods always use the current static tmApiManager, not the one
     * present when the instance was first returned.
     */
    static TMIUserModelImpl instance;
    static TMApiManager tmApiManager;
    static Context mContext;

    public static TMIUserModelImpl getInstance(Context context) {
        mContext = context.getApplicationContext();
        // The token header map is built fresh on each call, so a token saved after login replaces
        // the old one.
        Map<String, String> map = new HashMap<>();
        map.put("token", TMSharedPUtil.getTMToken(context));

        // Only the instance is created lazily; the client below is not guarded and is replaced
        // each time.
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }

        // Rebuilt unconditionally so the token header matches the latest stored token. A reference
        // kept from an earlier call also sees the new client, because the field is static.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .addHeader(map)
                .build();

        return instance;
    }

    @Override
    public void updateMember(String params, RxResultCallback<TMResponse> callback) {
        // The service is created from the current manager on each request, so it uses the header
        // set by the latest getInstance.
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        // The reply is passed to callback unchanged; unlike the login model, nothing is saved
        // locally on success.
        tmApiManager.call(tmUserAPIService.updateMember(requestBody), new RxSubscriber<>("member/member/updateMember", callback));
    }

    @Override
    public void checkPass(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.checkPass(requestBody), new RxSubscriber<>("member/member/checkPass", callback));
    }

    @Override
    public void changeHeadPic(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.changeHeadPic(requestBody), new RxSubscriber<>("member/member/changeHeadPic", callback));
    }

    @Override
    public void checkCode(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.checkCode(requestBody), new RxSubscriber<>("member/member/checkCode", callback));
    }

    @Override
    public void updatePassword(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.updatePassword(requestBody), new RxSubscriber<>("member/member/updatePass", callback));
    }

    /**
     * 消息模块
     */
    @Override
    public void getMessage(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        // params go to the service as a map without JSON encoding, and the LinkedHashMap keeps the
        // caller's insertion order of keys.
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // Message endpoints are rooted at /api/Jpush, while the collection, history and comment
        // calls below use /member paths.
        tmApiManager.call(tmUserAPIService.getMessage(params), new RxSubscriber<>("/api/Jpush/getPushList/", callback));
    }

    @Override
    public void readMessage(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.readMessage(requestBody), new RxSubscriber<>("/api/Jpush/readPush/", callback));
    }

    @Override
    public void deleteMessage(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.deleteMessage(requestBody), new RxSubscriber<>("/api/Jpush/deletePush/", callback));
    }

    /**
     * 收藏模块
     */
    @Override
    public void addCollection(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        // Collections follow the same add, delete and list pattern as history and comments: add
        // and delete send a JSON body, and the list call sends a map.
        tmApiManager.call(tmUserAPIService.addCollection(requestBody), new RxSubscriber<>("/member/Memberstar/addStar/", callback));
    }

    @Override
    public void deleteCollection(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.deleteCollection(requestBody), new RxSubscriber<>("/member/Memberstar/deleteStar/", callback));
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getCollection(params), new RxSubscriber<>("/member/Memberstar/getStarList/", callback));
    }

    /**
     * 历史模块
     */
    @Override
    public void addHistory(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.addHistory(requestBody), new RxSubscriber<>("/member/Memberhistory/addHistory/", callback));
    }

    @Override
    public void deleteHistory(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.deleteHistory(requestBody), new RxSubscriber<>("/member/Memberhistory/deleteHistory/", callback));
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getHistory(params), new RxSubscriber<>("/member/Memberhistory/getHistoryList/", callback));
    }

    /**
     * 评论模块
     */
    @Override
    public void addComment(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.addComment(requestBody), new RxSubscriber<>("/member/Membercomment/addComment/", callback));
    }

    @Override
    public void deleteComment(String params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        RequestBody requestBody = Utils.createJson(params);
        tmApiManager.call(tmUserAPIService.deleteComment(requestBody), new RxSubscriber<>("/member/Membercomment/deleteComment/", callback));
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // Same shape as the collection and history list calls; only the service method and
        // endpoint path differ.
        tmApiManager.call(tmUserAPIService.getComment(params), new RxSubscriber<>("/member/Membercomment/getCommentList/", callback));
    }
}
