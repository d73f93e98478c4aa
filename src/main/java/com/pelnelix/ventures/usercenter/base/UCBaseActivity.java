/*
 * Base activity for user-center screens. In onCreate it reads the day theme colour and an optional
 * night theme colour from shared preferences into fields. On every resume it makes the status bar
 * translucent, and initTheme sizes a status-bar spacer view to the measured bar height. Subclasses
 * get helpers that build rounded state-list button backgrounds, plus a reward dialog whose image,
 * text size and point label follow its arguments.
 */
package com.pelnelix.ventures.usercenter.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.utils.StatusBarUtil;

public class UCBaseActivity extends TMActivity {

    /**
     * Set in onCreate by parsing the stored string; Color.parseColor throws
     * IllegalArgumentException if that string is not a colour.
     */
    protected int themeColor;
    /**
     * Stays 0 (fully transparent) when no night colour is stored.
     */
    protected int nightThemeColor;

    /**
     * Values passed as pictureStyle to showRewardDialog; any value other than DIALOG_GIFT_PICTURE
     * shows the check image.
     */
    public static int DIALOG_GIFT_PICTURE = 1;
    public static int DIALOG_CHECK_PICTURE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String themeColorStr = TMSharedPUtil.getTMThemeColor(this);
        themeColor = Color.parseColor(themeColorStr);

        String nightColor = TMSharedPUtil.getTMNightThemeColor(this);
        // The night colour is optional, so parse it only when one is stored.
        if (!TextUtils.isEmpty(nightColor)) {
            nightThemeColor = Color.parseColor(nightColor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.translucentStatusBar(this, true);
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the enabled entry must
     * come before the catch-all grey entry.
     */
    protected StateListDrawable createCommonButton(int backgroundColor) {
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_20); // 圆角半径
        int fillColor = backgroundColor;

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(roundRadius);
        pressedDrawable.setColor(fillColor);
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(roundRadius);
        disableDrawable.setColor(getResources().getColor(R.color.button_grey));
        disableDrawable.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_enabled}, pressedDrawable);
        // An empty state set matches every state, so it only applies when the enabled entry above
        // does not match, which means the view is disabled.
        bg.addState(new int[]{}, disableDrawable);
        return bg;
    }

    /**
     * Reads the theme colour from preferences again rather than using themeColor. Fill and stroke
     * use the same colour, so the pressed and normal looks are identical.
     */
    protected StateListDrawable createCommonButton() {
        // 获取像素值
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1); // 边框宽度
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4); // 圆角半径
        int strokeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        int fillColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));

        // 创建按下状态的圆角边框（保持填充背景色）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(fillColor);
        pressedDrawable.setCornerRadius(roundRadius);
        pressedDrawable.setStroke(strokeWidth, strokeColor);

        // 创建可点击状态
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(fillColor);
        normalDrawable.setCornerRadius(roundRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);

        // 创建禁用状态
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        disableDrawable.setCornerRadius(roundRadius);
        disableDrawable.setStroke(strokeWidth, getResources().getColor(R.color.uc_validate_btn_disable_color));

        // 创建状态选择器
        StateListDrawable bg = new StateListDrawable();
        // A negative attribute means that state must be absent. The entries are checked in order:
        // pressed and enabled, then enabled but not pressed, then disabled.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);    // 按下状态
        bg.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, normalDrawable);   // 正常可点击
        bg.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);                               // 禁用状态

        return bg;
    }

    /**
     * Same layout as createCommonButton(), but the colour comes from a fixed night resource;
     * nightThemeColor is not used here.
     */
    protected StateListDrawable createNightCommonButton() {
        // 获取像素值
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1); // 边框宽度
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4); // 圆角半径
        int strokeColor = getResources().getColor(R.color.main_button_bg_color_night);
        int fillColor = getResources().getColor(R.color.main_button_bg_color_night);

        // 创建按下状态的圆角边框（保持填充背景色）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(fillColor);
        pressedDrawable.setCornerRadius(roundRadius);
        pressedDrawable.setStroke(strokeWidth, strokeColor);

        // 创建可点击状态
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(fillColor);
        normalDrawable.setCornerRadius(roundRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);

        // 创建禁用状态
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        disableDrawable.setCornerRadius(roundRadius);
        disableDrawable.setStroke(strokeWidth, getResources().getColor(R.color.uc_validate_btn_disable_color));

        // 创建状态选择器
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);    // 按下状态
        bg.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, normalDrawable);   // 正常可点击
        bg.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);                               // 禁用状态

        return bg;
    }


    @Override
    protected void initTheme() {
        super.initTheme();
        // If the layout has no base_status_ll view, findViewById returns null and the resulting
        // exception is caught, so the layout is left unchanged.
        try {
            View base_status_ll = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams layoutParams = base_status_ll.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            base_status_ll.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度（像素），取不到时按 20dp 计算
     */
    protected int getStatusBarHeight() {
        // 0 means the height is not known yet and triggers the fallback below.
        int result = 0;
        try {
            // Looks up the platform dimension by name; getIdentifier returns 0 when it does not
            // exist, so the result stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            // Fallback of 20dp in pixels, rounded up. For example, density 2.75 gives 55 px, and
            // density 1.3312 gives 26.62, which rounds up to 27.
            return (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        }
        return result;
    }


    //显示奖励/领券弹窗
    protected void showRewardDialog(int pictureStyle, int point, String contentStr, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(this, R.style.RewardDialog);
        View dialogView = View.inflate(this, R.layout.view_reward_dialog, null);
        dialog.setContentView(dialogView);

        ImageView dialog_center_iv = dialogView.findViewById(R.id.dialog_center_iv);
        if (pictureStyle == DIALOG_GIFT_PICTURE) {
            dialog_center_iv.setImageResource(R.drawable.dialog_gift);
        } else {
            dialog_center_iv.setImageResource(R.drawable.dialog_check);
        }

        //contentStr长度超过10时字号为12sp，否则为16sp
        TextView text_content = dialogView.findViewById(R.id.text_content);
        // A string of exactly 10 characters still gets 16sp.
        if (contentStr.length() > 10) {
            text_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            text_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        text_content.setText(contentStr);   //文案
        ((TextView) dialogView.findViewById(R.id.text_point)).setText("+" + String.valueOf(point));
        // With a null listener, no dismiss callback is set.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialogView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Vertical offset from the top edge is a quarter of the display height; a 2000 px tall
        // display gives y = 500.
        lp.y = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.25);
        dialog.show();
        // The attributes are applied after show(); lp was read from the window earlier and changed
        // in place.
        window.setAttributes(lp);
    }
}
