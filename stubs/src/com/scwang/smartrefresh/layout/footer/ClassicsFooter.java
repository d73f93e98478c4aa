package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: the header's strip below the content, with the
// load-more words, and a last word when nothing more is to come.
public class ClassicsFooter extends ClassicsHeader {

    public ClassicsFooter(Context context) {
        super(context, "上拉加载更多", "正在加载...");
    }

    public void showNoMoreData() {
        setText("没有更多数据了");
    }
}
