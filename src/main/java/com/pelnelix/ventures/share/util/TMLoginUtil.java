/*
 * Runs a third-party login through ShareSDK and hands a normalized user map to the caller's
 * listener. Login stores the platform name, listener and context in static fields, attaches one
 * shared PlatformActionListener and requests the user profile; that shared listener reads the same
 * statics when the SDK reports back, so one login can be in progress at a time. On completion it
 * builds the keys uid, type, member_name, head_pic and sex from platform-specific profile fields,
 * then removes the platform's stored account.
 */
package com.pelnelix.ventures.share.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TMLoginUtil {
    private static final String TAG ="UserCenterFragment1";

    /**
     * Handler() binds to the Looper of the thread that loads this class, and the toasts posted
     * through it run on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Platform name of the current login; read by the shared listener and by the not-installed
     * toast.
     */
    private static String type;

    //定义监听，返回登陆信息
    public interface onLoginListener {
        void onComplete(Platform platform, HashMap<String, Object> map);

        void onError(Platform platform, Throwable throwable);

        void onCancel(Platform platform);
    }

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private static onLoginListener mOnLoginListener;
    private static PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
            Log.i(TAG, "onComplete: ");
            // uid comes from the platform's stored data and is set for every platform.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("uid",platform.getDb().getUserId());
            // Type codes are QQ 1, WeChat 2, Weibo 3; any other platform name yields a map holding
            // only uid.
            if (type.equals(QQ.NAME)) {
                hashMap.put("type",1);
                for (Map.Entry<String,Object> entry:map.entrySet()) {
                    switch (entry.getKey()) {
                        case "nickname":
                            hashMap.put("member_name",entry.getValue());
                            break;
                        case "figureurl_qq_2":
                            hashMap.put("head_pic",entry.getValue());
                            break;
                        case "gender":
                            // Any value other than the literal "男" maps to 2; when the gender key
                            // is absent no sex entry is added.
                            if (Objects.equals(entry.getValue(), "男")){
                                hashMap.put("sex",1);
                            } else {
                                hashMap.put("sex",2);
                            }
                            break;
                    }
                }
            } else if (type.equals(Wechat.NAME)) {
                hashMap.put("type",2);
                for (Map.Entry<String,Object> entry:map.entrySet()) {
                    switch (entry.getKey()) {
                        case "nickname":
                            hashMap.put("member_name",entry.getValue());
                            break;
                        case "headimgurl":
                            hashMap.put("head_pic",entry.getValue());
                            break;
                        case "sex":
                            // Objects.equals compares against the Integer 1, so only an Integer 1
                            // maps to 1; a String "1" or any other value maps to 2.
                            if (Objects.equals(entry.getValue(),1)) {
                                hashMap.put("sex",1);
                            } else {
                                hashMap.put("sex",2);
                            }
                            break;
                    }
                }
            } else if (type.equals(SinaWeibo.NAME)) {
                hashMap.put("type",3);
                for (Map.Entry<String,Object> entry:map.entrySet()) {
                    switch (entry.getKey()) {
                        case "screen_name":
                            hashMap.put("member_name",entry.getValue());
                            break;
                        case "avatar_hd":
                            hashMap.put("head_pic",entry.getValue());
                            break;
                        case "gender":
                            // "m" maps to 1; any other value, such as "f", maps to 2.
                            if (Objects.equals(entry.getValue(), "m")) {
                                hashMap.put("sex", 1);
                            } else {
                                hashMap.put("sex", 2);
                            }
                            break;
                    }
                }
            }
            mOnLoginListener.onComplete(platform,hashMap);
            // Runs after the listener has received the data; true asks the SDK to clear the stored
            // authorization for this platform.
            platform.removeAccount(true);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            mOnLoginListener.onError(platform,throwable);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // The toast is posted through handler so it is shown on handler's thread rather than
            // on the thread that delivers the SDK callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,"登录取消",Toast.LENGTH_SHORT).show();
                }
            });
            mOnLoginListener.onCancel(platform);
        }
    };

    public static void Login(String login_platform,Context context,onLoginListener onLoginListener) {
        type = login_platform;
        mOnLoginListener = onLoginListener;
        mContext = context;
        Platform platform = ShareSDK.getPlatform(login_platform);
        platform.setPlatformActionListener(mPlatformActionListener);
        platform.SSOSetting(false);
        // When the platform's client app is not valid, only a toast is shown and none of the
        // caller's listener methods are called.
        if (!platform.isClientValid()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type.equals(QQ.NAME)) {
                        Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(Wechat.NAME)) {
                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(SinaWeibo.NAME)) {
                        Toast.makeText(mContext, "请先安装新浪微博", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        // A null account asks for the signed-in user's own profile; the result arrives at
        // mPlatformActionListener.
        platform.showUser(null);
    }
}
