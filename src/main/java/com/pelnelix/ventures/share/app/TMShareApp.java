/*
 * Application subclass that, after the base startup step, sets up the sharing SDK from the stored
 * base config JSON. onAfterCreate initializes MobSDK with the appkey and appsecret under
 * sharesdk.Android, then calls initShareConfig, which registers developer info for each
 * third-party platform under thirdPlatform.Android. Both methods parse the same config string
 * separately. Each of the Weibo, WeChat, QQ and QZone platforms is registered only when its own
 * sub-object exists, while the email and SMS entries are registered in every case.
 */
package com.pelnelix.ventures.share.app;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mob.MobSDK;
import com.pelnelix.ventures.app.TMApplication;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import java.util.HashMap;

public class TMShareApp extends TMApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onAfterCreate() {
        // Runs TMApplication's own after-create step before the config is read.
        super.onAfterCreate();
        String jsonStr = TMSharedPUtil.getTMBaseConfigString(this);
        Gson gson = new Gson();
        // Requires the config to hold sharesdk.Android with appkey and appsecret strings; each
        // level is dereferenced without a null check.
        JsonObject jsonObject = gson.fromJson(jsonStr, JsonObject.class);
        JsonObject shareObj = gson.fromJson(jsonObject.get("sharesdk"), JsonObject.class);
        JsonObject androidShareObj = gson.fromJson(shareObj.get("Android"), JsonObject.class);
        //配置sharesdk信息
        MobSDK.init(this, androidShareObj.get("appkey").getAsString(), androidShareObj.get("appsecret").getAsString());
        // Called after MobSDK.init so the platform info is registered on an initialized SDK.
        initShareConfig();
    }


    private void initShareConfig() {
        String jsonStr = TMSharedPUtil.getTMBaseConfigString(this);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonStr, JsonObject.class);
        // thirdPlatform.Android holds one object per platform, keyed SinaWeibo, Wechat, QQ and
        // QZone.
        JsonObject shareObj = gson.fromJson(jsonObject.get("thirdPlatform"), JsonObject.class);
        JsonObject androidShareObj = gson.fromJson(shareObj.get("Android"), JsonObject.class);

        // A fresh map is built for each platform entry because each map is handed to
        // ShareSDK.setPlatformDevInfo.
        HashMap<String, Object> plat;

        //新浪微博
        JsonObject sinaShareObj = gson.fromJson(androidShareObj.get("SinaWeibo"), JsonObject.class);
        if (sinaShareObj != null) {
            plat = new HashMap<>();
            plat.put("Id", "1");
            plat.put("SortId", "1");
            plat.put("AppKey", sinaShareObj.get("AppKey").getAsString());
            plat.put("AppSecret", sinaShareObj.get("AppSecret").getAsString());
            plat.put("RedirectUrl", sinaShareObj.get("RedirectUrl").getAsString());
            plat.put("ShareByAppClient", "true");
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, plat);
        }
        JsonObject wechatShareObj = gson.fromJson(androidShareObj.get("Wechat"), JsonObject.class);
        if (wechatShareObj != null) {
            //微信分享
            plat = new HashMap<>();
            plat.put("Id", "4");
            plat.put("SortId", "4");
            plat.put("AppId", wechatShareObj.get("AppId").getAsString());
            plat.put("AppSecret", wechatShareObj.get("AppSecret").getAsString());
            plat.put("Path", wechatShareObj.get("Path").getAsString());
            plat.put("UserName", wechatShareObj.get("UserName").getAsString());
            plat.put("BypassApproval", "false");
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, plat);

            //微信朋友圈
            plat = new HashMap<>();
            plat.put("Id", "5");
            plat.put("SortId", "5");
            plat.put("AppId", wechatShareObj.get("AppId").getAsString());
            plat.put("AppSecret", wechatShareObj.get("AppSecret").getAsString());
            plat.put("BypassApproval", "false");
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, plat);

            //微信收藏
            plat = new HashMap<>();
            plat.put("Id", "6");
            plat.put("SortId", "6");
            plat.put("AppId", wechatShareObj.get("AppId").getAsString());
            plat.put("AppSecret", wechatShareObj.get("AppSecret").getAsString());
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, plat);
        }
        JsonObject qqShareObj = gson.fromJson(androidShareObj.get("QQ"), JsonObject.class);
        if (qqShareObj != null) {
            //QQ分享
            plat = new HashMap<>();
            plat.put("Id", "7");
            plat.put("SortId", "7");
            plat.put("AppId", qqShareObj.get("AppId").getAsString());
            plat.put("AppKey", qqShareObj.get("AppKey").getAsString());
            plat.put("BypassApproval", "false");
            plat.put("ShareByAppClient", "true");
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(QQ.NAME, plat);
        }
        JsonObject qzoneShareObj = gson.fromJson(androidShareObj.get("QZone"), JsonObject.class);
        if (qzoneShareObj != null) {
            //QQ空间
            plat = new HashMap<>();
            plat.put("Id", "3");
            plat.put("SortId", "3");
            plat.put("AppId", qzoneShareObj.get("AppId").getAsString());
            plat.put("AppKey", qzoneShareObj.get("AppKey").getAsString());
            plat.put("BypassApproval", "false");
            plat.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(QZone.NAME, plat);
        }

        //邮件
        plat = new HashMap<>();
        plat.put("Id", "13");
        plat.put("SortId", "13");
        plat.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Email.NAME, plat);

        //短信
        plat = new HashMap<>();
        plat.put("Id", "13");
        plat.put("SortId", "13");
        plat.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(ShortMessage.NAME, plat);
    }
}
