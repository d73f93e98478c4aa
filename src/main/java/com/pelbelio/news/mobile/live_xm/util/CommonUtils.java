/*
 * Small screen helpers. initTitleBar makes the status bar translucent and pads the title container
 * by the height from getStatusBarHeight so its content sits below the bar. It then paints the
 * container with a saved bitmap or with the theme colour. toLogin returns the saved user, or opens
 * the login screen and returns null.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class CommonUtils {
    public static float getStatusBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            // Looks up the platform's own dimen by name; an id of 0 means it was not found, and in
            // that case or on any exception the method returns 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }

    public static void initTitleBar(Activity activity, View mTitleContainer) {
        TMStatusBarUtil.translucentStatusBar(activity, true);
        mTitleContainer.setPadding(0, (int) getStatusBarHeight(activity), 0, 0); // 设置沉浸

        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);

        // A saved title bitmap wins over the theme colour; the colour string is parsed only when
        // no bitmap is stored.
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);
            mTitleContainer.setBackground(bitmapDrawable);
        } else {
            mTitleContainer.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(activity)));
        }
    }

    public static int dip2px(Context c, float dpValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    // 显示软键盘
    public static void showSoftInput(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    // 隐藏软键盘
    public static void hideSoftInput(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 启动登陆界面
     *
     * @param context
     */
    public static TMUser toLogin(Context context) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        // A member id of 0 counts as logged out, just like a missing user.
        if (user == null || user.getMember_id() == 0) {
            try {
                // The login screen is reached through an implicit action made from the package
                // name plus ".usercenter.login"; if no activity answers, startActivity throws and
                // a "please log in first" toast is shown instead. Callers get null in both cases
                // and must check for it.
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();

            }
            return null;
        } else {
            return user;
        }
    }
}
