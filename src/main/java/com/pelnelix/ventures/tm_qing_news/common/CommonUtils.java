/*
 * Small UI helpers: reading the status-bar height, laying out a title bar under a translucent
 * status bar, converting dp to pixels, and checking login before user-only actions. `initTitleBar`
 * depends on `getStatusBarHeight` for its top padding and colors the bar from a saved bitmap or
 * the theme color.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class CommonUtils {

    /**
     * Reads the system dimension named "status_bar_height"; returns 0 when the resource is absent
     * or the lookup throws.
     */
    public static float getStatusBarHeight(Context context) {
        float result = 0;
        try {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                result = context.getResources().getDimension(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The status bar must be made translucent first; the top padding then pushes the title bar's
     * content below it. A saved bitmap takes precedence over the theme color.
     */
    public static void initTitleBar(Activity mActivity, View titleBar) {
        TMStatusBarUtil.translucentStatusBar(mActivity, true);
        float mStatusBarHeight = getStatusBarHeight(mActivity);
        titleBar.setPadding(0, (int) mStatusBarHeight, 0, 0);
        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(mActivity);
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);
            titleBar.setBackground(bitmapDrawable);
        } else {
            titleBar.setBackgroundColor(ServerConfig.getThemeColor(mActivity));
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values; e.g. 5dp at
     * density 3.0 gives 15.5, which truncates to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the stored user only when a member id is set; otherwise it opens the login screen by
     * the implicit action "<package>.usercenter.login" (or shows a toast if that cannot start) and
     * returns null, so callers must stop on null.
     */
    public static TMUser toLogin(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        if (tmUser == null || tmUser.getMember_id() == 0) {
            try {
                Intent intent = new Intent(context.getPackageName()+".usercenter.login");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            tmUser = null;
        }
        return tmUser;
    }
}
