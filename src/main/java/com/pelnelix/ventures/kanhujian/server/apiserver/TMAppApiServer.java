/*
 * Declares the Retrofit endpoints as RxJava Observables of the raw response body, with paths taken
 * from TMAppUrlConfig so the service and its subscribers share one set of strings.
 */
package com.pelnelix.ventures.kanhujian.server.apiserver;

import com.pelnelix.ventures.kanhujian.server.config.TMAppUrlConfig;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TMAppApiServer {

    @GET(TMAppUrlConfig.GET_START_CONFIG)
    Observable<ResponseBody> getStartConfig();

    /**
     * Same path as the no-argument form; startId is added as the start_id query parameter.
     */
    @GET(TMAppUrlConfig.GET_START_CONFIG)
    Observable<ResponseBody> getStartConfig(@Query("start_id") int startId);

    @POST(TMAppUrlConfig.GET_CONFIG)
    Observable<ResponseBody> getConfig(@Body RequestBody body);

    /**
     * versionCode is sent under the query name version, and platform under platform.
     */
    @GET(TMAppUrlConfig.CHECK_UPDATE_CLIENT)
    Observable<ResponseBody> checkUpdateClient(@Query("version") int versionCode, @Query("platform") String platform);
}
