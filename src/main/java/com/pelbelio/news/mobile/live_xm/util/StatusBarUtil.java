/*
 * Makes an activity draw full-screen under a tinted status bar.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Content draws under the status bar, which is shaded black with the alpha (0 to 255).
     */
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        // The translucent flag is cleared and the bar-background flag added; without both, the
        // color set next would not be drawn.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha 255 gives opaque black, and 0 gives a fully clear bar.
        activity.getWindow().setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
