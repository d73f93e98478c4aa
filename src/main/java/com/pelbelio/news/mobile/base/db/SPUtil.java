package com.pelbelio.news.mobile.base.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbelio.news.mobile.base.kit.BaseKit;

/**
 * The base library's stored strings.
 */
public class SPUtil {
    private static final String SP_NAME = "base_sp";

    private static SharedPreferences sp() {
        return BaseKit.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return sp().getString(key, null);
    }
}
