package com.bigkoo.pickerview;

import android.graphics.Color;

// Part of the stand-in for Android-PickerView 3.x: the texts, sizes and colours a Builder sets on
// a picker dialog (sizes in sp).
class PickerStyle {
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
}
