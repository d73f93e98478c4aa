package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * Requests of a logged-in member (sent with the token header). Every request reports back only
 * through the callback passed in.
 */
public interface TMLoginedUserAjaxModel {

    void getConfig(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 第三方登录
     */
    void thirdLogin(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 绑定第三方账号
     */
    void bindOtherLoginInfo(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 完整会员信息，参数为 member_code
     */
    void getMemberInfoCommon(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 取消第三方绑定
     */
    void cancelBindInfo(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 意见反馈
     */
    void addOpinionInfo(String mapStr, RxStringCallback rxStringCallback);

    /**
     * 收藏列表
     */
    void getStarList(int page, String memberCode, int pagerows, int type, RxStringCallback rxStringCallback);

    /**
     * 足迹（阅读历史）列表
     */
    void getFootprintList(int page, String memberCode, int pagerows, int limit, int type, RxStringCallback rxStringCallback);

    /**
     * 绑定/更换手机号
     */
    void changeMobile(String json, RxStringCallback rxStringCallback);

    /**
     * 隐私政策
     */
    void getPrivacyArticle(RxStringCallback rxStringCallback);

    /**
     * 消息列表
     */
    void messageList(int page, int pagerows, RxStringCallback rxStringCallback);

    /**
     * 关于我们
     */
    void getAboutUsArticle(RxStringCallback rxStringCallback);

    /**
     * 会员信息（编辑时间、积分、积分配置），参数为 member_code
     */
    void getMemberInfoNew(String json, RxStringCallback rxStringCallback);

    /**
     * 签到状态，参数为 member_code
     */
    void getMemberPointSign(String json, RxStringCallback rxStringCallback);

    /**
     * 签到
     */
    void memberPointSign(String json, RxStringCallback rxStringCallback);

    /**
     * 收藏数与足迹数，参数为 member_code
     */
    void getStarAndFoot(String json, RxStringCallback rxStringCallback);
}
