package com.pelnelix.ventures.tm_qing_news.adapter;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

/**
 * The grid of recommended channels, each shown as "+name"; taps count only while operation is enabled.
 */
public class RecommendChannelAdapter extends MyChannelAdapter {
    private boolean operationEnable;

    public void setOperationEnable(boolean operationEnable) {
        this.operationEnable = operationEnable;
    }

    @Override
    protected int layout() {
        return R.layout.tm_qing_news_channel_recommend_item;
    }

    @Override
    protected String text(PCategory.Category item) {
        return "+" + item.plateName;
    }

    @Override
    protected boolean clickable() {
        return operationEnable;
    }
}
