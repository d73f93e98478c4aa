package com.pelbelio.news.mobile.base.network;

import com.pelnelix.ventures.config.TMServerConfig;

/**
 * Addresses of the app's server.
 */
public class API {
    /**
     * The server root with no trailing slash, as the splash stored it from the base config.
     */
    public static String globalBaseAPI() {
        return TMServerConfig.BASE_URL;
    }
}
