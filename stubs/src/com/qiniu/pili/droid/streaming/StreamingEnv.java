/*
 * Stand-in for Qiniu's camera streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves. No
 * camera or encoder can be had here: see MediaStreamingManager.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
