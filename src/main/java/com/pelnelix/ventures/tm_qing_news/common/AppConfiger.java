package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMSharedP;

/**
 * Keeps the news app config that the server last sent (site name, logos, matrix switch).
 */
public class AppConfiger {
    private static final String SP_NAME = "tm_qing_news_config";
    private static final String KEY_CONFIG = "config";
    private static AppConfiger instance;

    public static synchronized AppConfiger getInstance() {
        if (instance == null) {
            instance = new AppConfiger();
        }
        return instance;
    }

    public void saveConfig(Context context, AppConfig.Config config) {
        TMSharedP.putString(context, SP_NAME, KEY_CONFIG, JsonUtils.toJson(config));
    }
}
