/*
 * Wraps one shared Gson for reading and writing JSON, turning any parse exception into null.
 */
package com.pelbelio.news.mobile.live_xm.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * null for null or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // The type's fields are filled by name through reflection.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
