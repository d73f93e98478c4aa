package com.pelnelix.ventures.tm_qing_news.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.label.Label;
import com.pelnelix.ventures.tm_qing_news.widget.label.LabelDrawable;

/**
 * Titles of the news rows: a pinned item (top 1) starts with a framed "置顶" label in the theme colour.
 */
public class LabelHelper {
    private static final String TOP = "置顶";

    /**
     * @param layout the row: 0 text only, 1 one picture, 3 several pictures; each shows the label alike
     */
    public static void showTopTitle(TextView title, Information info, int layout) {
        if (info.top != 1) {
            title.setText(info.informationTitle);
            return;
        }
        int color = ServerConfig.getThemeColor(title.getContext());
        int dp = CommonUtils.dip2px(title.getContext(), 1);
        Label label = new Label(new LabelDrawable());
        label.setColor(color);
        label.setRadius(2 * dp);
        label.setStrokeWidth(dp);
        label.setPadding(2 * dp, 2 * dp);
        label.setMargin(0, 4 * dp);
        SpannableStringBuilder text = new SpannableStringBuilder(TOP).append(info.informationTitle);
        text.setSpan(label, 0, TOP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(text);
    }
}
