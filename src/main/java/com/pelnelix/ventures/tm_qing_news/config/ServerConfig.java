package com.pelnelix.ventures.tm_qing_news.config;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {

    public static final String VERSION_URL = TMServerConfig.BASE_URL;
    private static int userId;

    /**
     * The cached id is read from stored user data only while it is 0. Once it is nonzero, later
     * changes to the stored user are not picked up. With no stored user, it returns 0 and checks
     * again on the next call.
     */
    public static int getUserId(Context context){
        if(userId == 0){
            TMUser tmUser = TMSharedPUtil.getTMUser(context);
            if(tmUser != null)
                userId = tmUser.getMember_id();
        }
        return userId;
    }

    private static int themeColor;
    /**
     * The color is parsed once and then cached. Color.parseColor throws IllegalArgumentException
     * on an unrecognised string. A stored color that parses to 0 is parsed again on every call.
     */
    public static int getThemeColor(Context context){
        if(themeColor == 0){
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        }
        return themeColor;
    }
}
