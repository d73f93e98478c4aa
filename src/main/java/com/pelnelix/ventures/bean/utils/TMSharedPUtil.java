package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.TMLoginManager;

/**
 * The app's stored settings: base config, signed-in user, theme colours and the user's switches.
 */
public class TMSharedPUtil {
    private static final String SP_NAME = "tm_shared";
    private static final String KEY_BASE_CONFIG = "tm_base_config";
    private static final String KEY_USER = "tm_user";
    private static final String KEY_THEME_COLOR = "tm_theme_color";
    private static final String KEY_TITLE_BAR = "tm_title_bar";
    private static final String KEY_NIGHT_THEME_COLOR = "tm_night_theme_color";
    private static final String KEY_FONT_SIZE = "tm_font_size";
    private static final String KEY_PUSH = "tm_push";
    private static final String KEY_NIGHT = "tm_night";
    private static final String KEY_ONLY_WIFI_LOAD = "tm_only_wifi_load";
    private static final String KEY_LIST_VIDEO_AUTO_PLAY = "tm_list_video_auto_play";
    /**
     * Used until the app config gives a theme colour.
     */
    private static final String DEFAULT_THEME_COLOR = "#d81e06";
    private static final String DEFAULT_NIGHT_THEME_COLOR = "#2b2b2b";
    private static final int DEFAULT_FONT_SIZE = 16;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveTMBaseConfig(Context context, String json) {
        sp(context).edit().putString(KEY_BASE_CONFIG, json).apply();
    }

    public static String getTMBaseConfigString(Context context) {
        return sp(context).getString(KEY_BASE_CONFIG, null);
    }

    /**
     * null when no base config is stored.
     */
    public static TMBaseConfig getTMBaseConfig(Context context) {
        String json = getTMBaseConfigString(context);
        return json == null ? null : new Gson().fromJson(json, TMBaseConfig.class);
    }

    /**
     * A failed login hands in no user (the login models save every reply's data): the stored one stays.
     */
    public static void saveTMUser(Context context, TMUser user) {
        if (user == null) {
            return;
        }
        boolean signingIn = getTMUser(context) == null;
        sp(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        if (signingIn) {
            TMLoginManager.notifyLogin();
        }
    }

    /**
     * null when no user is signed in.
     */
    public static TMUser getTMUser(Context context) {
        String json = sp(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, TMUser.class);
    }

    public static void clearTMUser(Context context) {
        boolean signingOut = getTMUser(context) != null;
        sp(context).edit().remove(KEY_USER).apply();
        if (signingOut) {
            TMLoginManager.notifyLogout();
        }
    }

    /**
     * The signed-in user's token, "" when there is none.
     */
    public static String getTMToken(Context context) {
        TMUser user = getTMUser(context);
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /**
     * Replaces the stored user's token; "" signs the user's calls out. Nothing to change when no user is stored.
     */
    public static void saveTMToken(Context context, String token) {
        TMUser user = getTMUser(context);
        if (user != null) {
            user.setToken(token);
            saveTMUser(context, user);
        }
    }

    public static void saveTMThemeColor(Context context, String color) {
        sp(context).edit().putString(KEY_THEME_COLOR, color).apply();
    }

    /**
     * "#rrggbb"; the default colour when none is stored.
     */
    public static String getTMThemeColor(Context context) {
        return sp(context).getString(KEY_THEME_COLOR, DEFAULT_THEME_COLOR);
    }

    /**
     * The title bars' background picture, stored as Base64 PNG/JPEG bytes; null when none is stored, and
     * the title bars then take the theme colour.
     */
    public static Bitmap getTMTitleBarColor(Context context) {
        String data = sp(context).getString(KEY_TITLE_BAR, null);
        if (data == null) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getTMNightThemeColor(Context context) {
        return sp(context).getString(KEY_NIGHT_THEME_COLOR, DEFAULT_NIGHT_THEME_COLOR);
    }

    public static void saveTMFontSize(Context context, int size) {
        sp(context).edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    public static int getTMFontSize(Context context) {
        return sp(context).getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public static void saveTMPush(Context context, boolean on) {
        sp(context).edit().putBoolean(KEY_PUSH, on).apply();
    }

    public static boolean getTMPush(Context context) {
        return sp(context).getBoolean(KEY_PUSH, true);
    }

    public static void saveTMNight(Context context, boolean on) {
        sp(context).edit().putBoolean(KEY_NIGHT, on).apply();
    }

    public static boolean getTMNight(Context context) {
        return sp(context).getBoolean(KEY_NIGHT, false);
    }

    public static void saveTMOnlyWiFiLoad(Context context, boolean on) {
        sp(context).edit().putBoolean(KEY_ONLY_WIFI_LOAD, on).apply();
    }

    public static boolean getTMOnlyWiFiLoad(Context context) {
        return sp(context).getBoolean(KEY_ONLY_WIFI_LOAD, false);
    }

    public static void saveTMListVideoAutoPlay(Context context, boolean on) {
        sp(context).edit().putBoolean(KEY_LIST_VIDEO_AUTO_PLAY, on).apply();
    }

    public static boolean getTMListVideoAutoPlay(Context context) {
        return sp(context).getBoolean(KEY_LIST_VIDEO_AUTO_PLAY, false);
    }
}
