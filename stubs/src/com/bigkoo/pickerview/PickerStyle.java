package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;

// Part of the stand-in for Android-PickerView 3.x: the texts, sizes and colours (sizes in sp) that both
// pickers' Builders set on a picker dialog, with the setters they share.
abstract class PickerStyle<B extends PickerStyle<B>> {
    final Context context;
    String submitText = "确定";
    String cancelText = "取消";
    String titleText = "";
    int subCalSize = 17;
    int titleSize = 18;
    int contentTextSize = 18;
    int textColorCenter = 0xFF2A2A2A;
    int titleColor = Color.BLACK;
    int submitColor = 0xFF057DFF;
    int cancelColor = 0xFF057DFF;
    int bgColor = Color.WHITE;
    int titleBgColor = 0xFFF5F5F5;
    boolean centerLabel = true;
    boolean outSideCancelable = true;

    PickerStyle(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    B self() {
        return (B) this;
    }

    public B setSubmitText(String text) {
        submitText = text;
        return self();
    }

    public B setCancelText(String text) {
        cancelText = text;
        return self();
    }

    public B setTitleText(String text) {
        titleText = text;
        return self();
    }

    public B setSubCalSize(int sizeSp) {
        subCalSize = sizeSp;
        return self();
    }

    public B setTitleSize(int sizeSp) {
        titleSize = sizeSp;
        return self();
    }

    public B setTextColorCenter(int color) {
        textColorCenter = color;
        return self();
    }

    public B setTitleColor(int color) {
        titleColor = color;
        return self();
    }

    public B setSubmitColor(int color) {
        submitColor = color;
        return self();
    }

    public B setCancelColor(int color) {
        cancelColor = color;
        return self();
    }

    /** Whether a wheel's label shows only by its centre row; the stand-in's labels sit beside the wheel. */
    public B isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return self();
    }

    public B setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return self();
    }

    public B setBgColor(int color) {
        bgColor = color;
        return self();
    }

    public B setTitleBgColor(int color) {
        titleBgColor = color;
        return self();
    }
}
