package com.liaoinstan.springview.container;

import android.content.Context;

// Stand-in for SpringView's DefaultFooter: the pull-up (load more) strip that SpringView shows while it is
// dragged; the header's line of text with the load-more wording.
public class DefaultFooter extends DefaultHeader {

    public DefaultFooter(Context context) {
        super(context, "上拉加载更多", "松开加载更多", "正在加载...");
    }
}
