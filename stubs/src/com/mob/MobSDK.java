package com.mob;

import android.content.Context;

// Stand-in for MobSDK (the base of ShareSDK): init keeps the application context and the app's keys.
public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appKey = key;
        appSecret = secret;
    }
}
