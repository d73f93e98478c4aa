package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

// Stand-in for SpringView's DefaultHeader: the pull-down (refresh) strip that SpringView shows while it is
// dragged; a line of text telling the state.
public class DefaultHeader extends TextView {
    private final String pull, release, loading;

    public DefaultHeader(Context context) {
        this(context, "下拉刷新", "松开刷新", "正在刷新...");
    }

    DefaultHeader(Context context, String pull, String release, String loading) {
        super(context);
        this.pull = pull;
        this.release = release;
        this.loading = loading;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        showState(SpringView.STATE_PULL);
    }

    /** One of SpringView's STATE_ values. */
    public void showState(int state) {
        setText(state == SpringView.STATE_RELEASE ? release : state == SpringView.STATE_LOADING ? loading : pull);
    }
}
