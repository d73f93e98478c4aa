/*
 * Lays the window's content under the status bar: from Lollipop with a coloured bar, on KitKat
 * with the translucent flag, and not at all on older versions.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TMStatusBarUtil {

    /**
     * Lets the content draw under the status bar; hideStatusBarBackground makes the bar fully
     * transparent, otherwise it keeps a dim shade.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override setStatusBarColor, so it is cleared;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the colour to apply.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Alpha 0x33 is 51 of 255, about 20% black.
            window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : Color.argb(0x33, 0, 0, 0));
            // LAYOUT_FULLSCREEN puts content under the bar; LAYOUT_STABLE keeps the insets steady
            // when system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
