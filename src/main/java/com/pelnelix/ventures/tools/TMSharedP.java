/*
 * Thin wrappers over a named private SharedPreferences file. Writes use apply, so they are saved
 * asynchronously. Reads return null for a missing string and 0 for a missing int, so a stored 0
 * can't be told apart from an absent key.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

/**
 * Plain values in a named preferences file.
 */
public class TMSharedP {

    public static void putString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putInt(Context context, String spName, String key, int value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
