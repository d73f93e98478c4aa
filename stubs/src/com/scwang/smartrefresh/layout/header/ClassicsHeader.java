package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader: the strip shown above the content while it
// refreshes, a line of text telling the state.
public class ClassicsHeader extends TextView {
    final String idle, busy;

    public ClassicsHeader(Context context) {
        this(context, "下拉刷新", "正在刷新...");
    }

    protected ClassicsHeader(Context context, String idle, String busy) {
        super(context);
        this.idle = idle;
        this.busy = busy;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText(idle);
    }

    /** Shows the busy text, or the idle one. */
    public void showBusy(boolean busy) {
        setText(busy ? this.busy : idle);
    }
}
