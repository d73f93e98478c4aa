/*
 * Looks up the app's label and launcher icon through the package manager and keeps each in a
 * static field, so later calls skip the lookup. When a lookup throws, the trace is printed and
 * null is returned, and the cache stays unset, so the next call tries again. The name cache is
 * tested with isEmpty, so an empty label is looked up again on every call.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class AppInfoUtils {
    private static Drawable appIcon;
    private static String appName;

    public static String getAppName(Context context) {
        //检查缓存
        if(!TextUtils.isEmpty(appName)){
            return appName;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is a string resource id, and getString resolves it to the text in the
            // current locale.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            //记录缓存
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getAppIcon(Context context) {
        //检查缓存
        if(appIcon != null){
            return appIcon;
        }
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appIcon = applicationInfo.loadIcon(pm);
            //记录缓存
            return appIcon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
