/*
 * Sends member requests (config, third-party login and binding, profile, favourites and
 * footprints, messages, sign-in points, articles) to the server through a TMApiManager that adds a
 * token header. getInstance must run first: it builds the manager and stores it in a static field
 * that every request method reads. Each request method creates a TMUserAcAPIService proxy from
 * that manager, gets the call for its endpoint, and passes it to the manager with an RxSubscriber
 * holding a path label and the caller's RxStringCallback.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * des:LoginUser相关的接口对外交互Model
 */

public class TMLoginedUserAjaxModelImpl implements TMLoginedUserAjaxModel {

    /**
     * All three fields are static, so every object returned by getInstance uses the manager built
     * by the most recent getInstance call.
     */
    static TMLoginedUserAjaxModelImpl instance;
    static Context mContext;
    static TMApiManager tmApiManager;

    /**
     * Unlike TMUserAjaxModelImpl, this builds a new object and a new manager on every call. It
     * reads the token from TMSharedPUtil only here, so a token saved later reaches requests only
     * after getInstance is called again.
     */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context) {
        mContext = context;
        Map<String, String> header = new HashMap<>();
        header.put("token", TMSharedPUtil.getTMToken(context));
        instance = new TMLoginedUserAjaxModelImpl();
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .addHeader(header)
                .build();
        return instance;
    }

    @Override
    public void getConfig(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Methods that wrap their string in Utils.createJson send the converted value;
        // getMemberInfoCommon, getMemberInfoNew, getMemberPointSign and getStarAndFoot pass their
        // string unchanged.
        tmApiManager.call(tmUserAcAPIService.getConfig(Utils.createJson(mapStr)), new RxSubscriber<>("/api/Appconf/getConfig", rxStringCallback));
    }

    @Override
    public void thirdLogin(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Uses the same service method and label as TMUserAjaxModelImpl.thirdLogin, but this
        // request also carries the token header.
        tmApiManager.call(tmUserAcAPIService.thirdLogin(Utils.createJson(mapStr)), new RxSubscriber<>("/Member/login/anotherLogin", rxStringCallback));
    }

    @Override
    public void bindOtherLoginInfo(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.bindOtherLoginInfo(Utils.createJson(mapStr)), new RxSubscriber<>("/Member/login/bindOtherLoginInfo", rxStringCallback));
    }

    @Override
    public void getMemberInfoCommon(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // mapStr skips Utils.createJson, so the caller must supply it in the form the
        // getMemberInfoCommon service method expects.
        tmApiManager.call(tmUserAcAPIService.getMemberInfoCommon(mapStr), new RxSubscriber<>("/api/member/getMemberInfo/", rxStringCallback));

    }

    @Override
    public void cancelBindInfo(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.cancelBindInfo(Utils.createJson(mapStr)), new RxSubscriber<>("/Member/Login/cancelBindInfo", rxStringCallback));
    }

    @Override
    public void addOpinionInfo(String mapStr, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.addOpinionInfo(Utils.createJson(mapStr)), new RxSubscriber<>("/Member/Memberopinion/addOpinionInfo.html", rxStringCallback));
    }

    @Override
    public void getStarList(int page, String memberCode, int pagerows, int type, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // page, pagerows and type are passed through with no range check; getFootprintList passes
        // limit in the same way.
        tmApiManager.call(tmUserAcAPIService.getStarList(page, memberCode, pagerows, type), new RxSubscriber<>("/Member/Memberstar/getStarList.html", rxStringCallback));
    }

    @Override
    public void getFootprintList(int page, String memberCode, int pagerows, int limit, int type, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.getFootprintList(page, memberCode, pagerows, limit,type), new RxSubscriber<>("/Member/Memberfootprint/getFootprintList.html", rxStringCallback));
    }

    @Override
    public void changeMobile(String json, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // The parameter is named json, but it goes through Utils.createJson just as mapStr does in
        // the other methods.
        tmApiManager.call(tmUserAcAPIService.changeMobile(Utils.createJson(json)), new RxSubscriber<>("/Member/member/changeMobile", rxStringCallback));
    }

    @Override
    public void getPrivacyArticle(RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Takes no request data, so the call carries only the base URL and token header fixed in
        // getInstance.
        tmApiManager.call(tmUserAcAPIService.getPrivacyArticle(), new RxSubscriber<>("/Member/Article/getPrivacyArticle.html", rxStringCallback));
    }

    @Override
    public void messageList(int page, int pagerows, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.messageList(page, pagerows), new RxSubscriber<>("member/membermessagepush/messageList", rxStringCallback));
    }

    @Override
    public void getAboutUsArticle(RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.getAboutUsArticle(), new RxSubscriber<>("/Member/Article/getAboutUsArticle.html", rxStringCallback));
    }

    @Override
    public void getMemberInfoNew(String json, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // The json string is passed unchanged, as in getMemberPointSign below.
        tmApiManager.call(tmUserAcAPIService.getMemberInfoNew(json), new RxSubscriber<>("/member/Member/getMemberInfo", rxStringCallback));
    }

    @Override
    public void getMemberPointSign(String json, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.getMemberPointSign(json), new RxSubscriber<>("/member/Member/getMemberPointSign", rxStringCallback));
    }

    @Override
    public void memberPointSign(String json, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        tmApiManager.call(tmUserAcAPIService.memberPointSign(Utils.createJson(json)), new RxSubscriber<>("/member/Member/memberPointSign", rxStringCallback));
    }

    @Override
    public void getStarAndFoot(String json, RxStringCallback rxStringCallback) {
        TMUserAcAPIService tmUserAcAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // The service method is getStarAndFootprint and the label names countStarAndFootprint;
        // json is passed unchanged.
        tmApiManager.call(tmUserAcAPIService.getStarAndFootprint(json), new RxSubscriber<>("/member/memberstar/countStarAndFootprint.html", rxStringCallback));
    }
}
