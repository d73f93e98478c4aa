/*
 * Converts between JSON text and objects through one shared Gson instance.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * null for null, empty or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // Malformed text yields null instead of an exception, so callers only need to test for
            // null.
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
