/*
 * Reads the logged-in user's id and the theme color from values kept by TMSharedPUtil, and exposes
 * TMServerConfig's base URL under another name.
 */
package com.pelnelix.ventures.tm_qing_news.config;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {

    public static final String VERSION_URL = TMServerConfig.BASE_URL;

    public static int getUserId(Context context){
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // Returns 0 when no user is stored, which callers cannot tell apart from a member id of 0.
        return tmUser != null ? tmUser.getMember_id() : 0;
    }

    private static int themeColor;
    public static int getThemeColor(Context context){
        // 0 means not yet loaded, so the color is parsed once and kept for the process;
        // Color.parseColor throws IllegalArgumentException on an unknown color string.
        if(themeColor == 0){
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        }
        return themeColor;
    }
}
