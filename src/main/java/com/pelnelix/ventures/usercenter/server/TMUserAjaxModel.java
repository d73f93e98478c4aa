/*
 * Callback-based contract for user-center server requests: every method reports its result through
 * an RxStringCallback, and the third-party login and config calls also take a request payload
 * string.
 */
package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMUserAjaxModel {

    void getAdvList(RxStringCallback rxStringCallback);

    /**
     * 获取背景图
     * @param rxStringCallback
     */
    void getBackground(RxStringCallback rxStringCallback);

    void getReliefArticle(RxStringCallback rxStringCallback);


    /**
     * 第三方登录
     *
     * @param mapStr
     * @param rxStringCallback
     */
    void thirdLogin(String mapStr, RxStringCallback rxStringCallback);


    void getConfig(String mapStr, RxStringCallback rxStringCallback);
}
