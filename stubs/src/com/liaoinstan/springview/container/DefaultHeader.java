package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

// Stand-in for SpringView's DefaultHeader: the pull-down (refresh) strip that SpringView shows while it is
// dragged; a line of text telling the state.
public class DefaultHeader extends TextView {

    public DefaultHeader(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        showState(SpringView.STATE_PULL);
    }

    /** One of SpringView's STATE_ values. */
    public void showState(int state) {
        if (state == SpringView.STATE_RELEASE) {
            setText("松开刷新");
        } else if (state == SpringView.STATE_LOADING) {
            setText("正在刷新...");
        } else {
            setText("下拉刷新");
        }
    }
}
