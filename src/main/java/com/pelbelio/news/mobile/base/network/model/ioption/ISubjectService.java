package com.pelbelio.news.mobile.base.network.model.ioption;

import com.pelbelio.news.mobile.base.rep.PermissonRep;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Member rights (RxJava 1).
 */
public interface ISubjectService {
    /** user_id: whether the member may create lives. */
    @GET("application/live/api/permission")
    Observable<PermissonRep> getPermission(@QueryMap HashMap<String, Object> params);
}
