/*
 * Sends a request that increments a video's counter for the given id and type. It runs on the IO
 * scheduler, ignores the reply and only prints errors. The returned Disposable lets the caller
 * cancel the request.
 */
package com.pelbelio.news.mobile.live_xm.util;

import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class IncVideoUtils {

    public static Disposable incVideoScan (int id, String type){
       return Api.getInstance().service.incVideoNum(id, type)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Consumer<BaseResult>() {
                   @Override
                   public void accept(BaseResult baseResult) throws Exception {

                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       throwable.printStackTrace();
                   }
               });
    }

}
