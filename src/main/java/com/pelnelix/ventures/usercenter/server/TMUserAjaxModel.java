package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * Every request reports back only through the callback passed in; none of the methods return a
 * value.
 */
public interface TMUserAjaxModel {

    void getAdvList(RxStringCallback dcCallback);

    /**
     * 获取背景图
     * @param dcCallback
     */
    void getBackground(RxStringCallback dcCallback);

    void getReliefArticle(RxStringCallback dcCallback);


    /**
     * 第三方登录
     *
     * @param loginType
     * @param dcCallback
     */
    void thirdLogin(String loginType, RxStringCallback dcCallback);


    void getConfig(String configId, RxStringCallback dcCallback);
}
