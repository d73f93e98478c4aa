/*
 * Declares Retrofit POST endpoints for login, sending a validation code and third-party login,
 * each returning the raw response body as an Observable.
 */
package com.pelnelix.ventures.service;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TMLoginAPIService {

    @POST("member/login/memberLogin")
    Observable<ResponseBody> login(@Body RequestBody body);

    @POST("member/member/sendMsg")
    Observable<ResponseBody> getValidateCode(@Body RequestBody body);

    @POST("/member/login/anotherLogin/")
    Observable<ResponseBody> loginThird(@Body RequestBody body);
}
