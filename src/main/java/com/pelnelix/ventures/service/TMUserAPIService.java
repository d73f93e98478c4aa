/*
 * Declares the Retrofit endpoints behind the member operations. POST calls send a prepared
 * RequestBody, and GET list reads turn a LinkedHashMap into query parameters. Every call returns
 * the raw ResponseBody as an RxJava Observable for the caller to parse.
 */
package com.pelnelix.ventures.service;

import java.util.LinkedHashMap;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TMUserAPIService {

    @POST("member/member/updateMember")
    Observable<ResponseBody> updateMember(@Body RequestBody body);

    @POST("member/member/checkPass")
    Observable<ResponseBody> checkPass(@Body RequestBody body);

    @POST("member/member/changeHeadPic")
    Observable<ResponseBody> changeHeadPic(@Body RequestBody body);

    @POST("member/member/checkCode")
    Observable<ResponseBody> checkCode(@Body RequestBody body);

    @POST("member/member/updatePass")
    Observable<ResponseBody> updatePassword(@Body RequestBody body);

    /**
     * Paths starting with "/" resolve from the host root and ignore any path in the base URL. The
     * member/member paths above are appended to the base URL instead. For example, with a base
     * path of /app/, checkPass goes to /app/member/member/checkPass, but this call goes to
     * /api/Jpush/getPushList/.
     */
    @GET("/api/Jpush/getPushList/")
    Observable<ResponseBody> getMessage(@QueryMap LinkedHashMap<String, Object> params);

    @POST("/api/Jpush/readPush/")
    Observable<ResponseBody> readMessage(@Body RequestBody body);

    @POST("/api/Jpush/deletePush/")
    Observable<ResponseBody> deleteMessage(@Body RequestBody body);

    @POST("/member/Memberstar/addStar/")
    Observable<ResponseBody> addCollection(@Body RequestBody body);

    @POST("/member/Memberstar/deleteStar/")
    Observable<ResponseBody> deleteCollection(@Body RequestBody body);

    /**
     * Each map entry becomes one query parameter, in the map's insertion order.
     */
    @GET("/member/Memberstar/getStarList/")
    Observable<ResponseBody> getCollection(@QueryMap LinkedHashMap<String, Object> params);

    @POST("/member/Memberhistory/addHistory/")
    Observable<ResponseBody> addHistory(@Body RequestBody body);

    @POST("/member/Memberhistory/deleteHistory/")
    Observable<ResponseBody> deleteHistory(@Body RequestBody body);

    @GET("/member/Memberhistory/getHistoryList/")
    Observable<ResponseBody> getHistory(@QueryMap LinkedHashMap<String, Object> params);

    @POST("/member/Membercomment/addComment/")
    Observable<ResponseBody> addComment(@Body RequestBody body);

    @POST("/member/Membercomment/deleteComment/")
    Observable<ResponseBody> deleteComment(@Body RequestBody body);

    @GET("/member/Membercomment/getCommentList/")
    Observable<ResponseBody> getComment(@QueryMap LinkedHashMap<String, Object> params);
}
