/*
 * Wraps the app's TMShareUtil for the base library. getInstance makes a fresh helper each call,
 * and setOnekeyShareCallBack stores the listener and returns this for chaining. shareLink hands
 * the link on together with that listener, so set the callback first, or null is passed.
 */
package com.pelbelio.news.mobile.base.util;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

/**
 * The base library's share helper: a link shared through the app's TMShareUtil, reported to the callback.
 */
public class ShareUtil {
    private final Context context;
    private PlatformActionListener callBack;

    private ShareUtil(Context context) {
        this.context = context;
    }

    public static ShareUtil getInstance(Context context) {
        return new ShareUtil(context);
    }

    public ShareUtil setOnekeyShareCallBack(PlatformActionListener callBack) {
        this.callBack = callBack;
        return this;
    }

    public void shareLink(TMLinkShare linkShare) {
        TMShareUtil.getInstance(context).shareLink(linkShare, callBack);
    }
}
