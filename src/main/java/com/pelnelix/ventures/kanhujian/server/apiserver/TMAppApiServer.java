package com.pelnelix.ventures.kanhujian.server.apiserver;

import com.pelnelix.ventures.kanhujian.server.config.TMAppUrlConfig;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface TMAppApiServer {

    /**
     * Relative to the manager's base URL; the body arrives unparsed as ResponseBody.
     */
    @GET(TMAppUrlConfig.GET_START_CONFIG)
    Observable<ResponseBody> getStartConfig();
}
