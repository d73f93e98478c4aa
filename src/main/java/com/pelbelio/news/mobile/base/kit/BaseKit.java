package com.pelbelio.news.mobile.base.kit;

import android.content.Context;

import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

/**
 * The base library's view of the app: its context, the signed-in user and the site (channel) it serves.
 */
public class BaseKit {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The site code of the base config: the channel whose lives are listed.
     */
    public static String getChannel_id() {
        TMBaseConfig config = TMSharedPUtil.getTMBaseConfig(context);
        return config == null ? "" : config.getSiteCode();
    }

    /**
     * The signed-in member's id, 0 when nobody is signed in.
     */
    public static int getUser_id() {
        TMUser user = TMSharedPUtil.getTMUser(context);
        return user == null ? 0 : user.getMember_id();
    }

    /**
     * The signed-in member's nickname, else the member name; "" when nobody is signed in.
     */
    public static String getUsername() {
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user == null) {
            return "";
        }
        String nickname = user.getMember_nickname();
        return nickname == null || nickname.isEmpty() ? user.getMember_name() : nickname;
    }
}
