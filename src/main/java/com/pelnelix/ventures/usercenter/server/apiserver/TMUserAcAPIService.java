/*
 * Declares the user-center HTTP calls for Retrofit, which builds the implementation; each method
 * only describes a request, and nothing is sent until the returned Observable is subscribed.
 */
package com.pelnelix.ventures.usercenter.server.apiserver;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service of the user center. Each path is the tag its caller gives the RxSubscriber; a
 * JSON body is POSTed, everything else is a GET with query parameters. The body arrives unparsed.
 */
public interface TMUserAcAPIService {

    /**
     * Paths with a leading slash are resolved from the host root of the base URL, whatever path
     * the base URL itself has.
     */
    @POST("/api/Appconf/getConfig")
    Observable<ResponseBody> getConfig(@Body RequestBody body);

    @POST("/Member/login/anotherLogin")
    Observable<ResponseBody> thirdLogin(@Body RequestBody body);

    @GET("/Member/Article/getReliefArticle.html")
    Observable<ResponseBody> getReliefArticle();

    @GET("/system/system/getBackGroupPic.html")
    Observable<ResponseBody> getBackGroupPic();

    @GET("/member/adv/getAdvList.html")
    Observable<ResponseBody> getAdvList();

    @POST("/Member/login/bindOtherLoginInfo")
    Observable<ResponseBody> bindOtherLoginInfo(@Body RequestBody body);

    /**
     * The trailing slash is part of the path; this member-info call is a different endpoint from
     * getMemberInfoNew, which uses /member/Member/getMemberInfo.
     */
    @GET("/api/member/getMemberInfo/")
    Observable<ResponseBody> getMemberInfoCommon(@Query("member_code") String memberCode);

    @POST("/Member/Login/cancelBindInfo")
    Observable<ResponseBody> cancelBindInfo(@Body RequestBody body);

    @POST("/Member/Memberopinion/addOpinionInfo.html")
    Observable<ResponseBody> addOpinionInfo(@Body RequestBody body);

    /**
     * Called as (page index, member_code, 20 rows, type 1 article / 2 video).
     */
    @GET("/Member/Memberstar/getStarList.html")
    Observable<ResponseBody> getStarList(@Query("page") int page, @Query("member_code") String memberCode,
                                         @Query("pagerows") int pagerows, @Query("type") int type);

    /**
     * Called as (page index, member_code, 20 rows, limit 1, type 1).
     */
    @GET("/Member/Memberfootprint/getFootprintList.html")
    Observable<ResponseBody> getFootprintList(@Query("page") int page, @Query("member_code") String memberCode,
                                              @Query("pagerows") int pagerows, @Query("limit") int limit,
                                              @Query("type") int type);

    /**
     * Binding or changing the mobile number sends its fields in the POST body, not as query
     * parameters.
     */
    @POST("/Member/member/changeMobile")
    Observable<ResponseBody> changeMobile(@Body RequestBody body);

    @GET("/Member/Article/getPrivacyArticle.html")
    Observable<ResponseBody> getPrivacyArticle();

    /**
     * Without a leading slash this path is resolved relative to the base URL's own path, unlike
     * every other path here.
     */
    @GET("member/membermessagepush/messageList")
    Observable<ResponseBody> messageList(@Query("page") int page, @Query("pagerows") int pagerows);

    @GET("/Member/Article/getAboutUsArticle.html")
    Observable<ResponseBody> getAboutUsArticle();

    /**
     * Same member_code query as getMemberInfoCommon, but a different endpoint.
     */
    @GET("/member/Member/getMemberInfo")
    Observable<ResponseBody> getMemberInfoNew(@Query("member_code") String memberCode);

    @GET("/member/Member/getMemberPointSign")
    Observable<ResponseBody> getMemberPointSign(@Query("member_code") String memberCode);

    /**
     * Signing in is a POST with a body, while reading the sign-in state through getMemberPointSign
     * is a GET.
     */
    @POST("/member/Member/memberPointSign")
    Observable<ResponseBody> memberPointSign(@Body RequestBody body);

    /**
     * The path names the count as countStarAndFootprint, while the method is named
     * getStarAndFootprint.
     */
    @GET("/member/memberstar/countStarAndFootprint.html")
    Observable<ResponseBody> getStarAndFootprint(@Query("member_code") String memberCode);
}
