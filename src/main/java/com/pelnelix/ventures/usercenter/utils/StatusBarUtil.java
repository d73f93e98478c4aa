package com.pelnelix.ventures.usercenter.utils;

import android.app.Activity;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * The user center's name for the framework's status-bar helper: hands on to TMStatusBarUtil.
 */
public class StatusBarUtil {

    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        TMStatusBarUtil.translucentStatusBar(activity, hideStatusBarBackground);
    }
}
