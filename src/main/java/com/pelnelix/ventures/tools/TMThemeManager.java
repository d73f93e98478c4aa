package com.pelnelix.ventures.tools;

import android.content.Context;

/**
 * The app-wide day/night mode. In night mode a colour resource "name" is swapped for
 * "name_night" where one is defined.
 */
public class TMThemeManager {

    public enum ThemeMode {
        DAY, NIGHT
    }

    private static ThemeMode mThemeMode = ThemeMode.DAY;

    public static ThemeMode getThemeMode() {
        return mThemeMode;
    }

    public static void setThemeMode(ThemeMode themeMode) {
        mThemeMode = themeMode;
    }

    /**
     * The resource to use now for resId: its "_night" twin in night mode if there is one, else resId.
     */
    public static int getCurrentThemeRes(Context context, int resId) {
        if (mThemeMode == ThemeMode.DAY) {
            return resId;
        }
        String name = context.getResources().getResourceEntryName(resId) + "_night";
        String type = context.getResources().getResourceTypeName(resId);
        int nightId = context.getResources().getIdentifier(name, type, context.getPackageName());
        return nightId != 0 ? nightId : resId;
    }
}
