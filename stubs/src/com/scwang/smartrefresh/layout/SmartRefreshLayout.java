/*
 * Headers and footers are never dragged or animated into view here; each one is just made visible
 * or gone, and getState() never reports the drag or finishing states the library does.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

// Stand-in for SmartRefreshLayout 1.x: a column of header, content (its child in the layout) and footer.
// Dragging down while the content is at its top refreshes (onRefresh, header shown until finishRefresh);
// dragging up at its bottom, or scrolling to its bottom with auto load-more on, loads more (onLoadMore,
// footer shown until finishLoadMore). After finishLoadMoreWithNoMoreData the footer says so and loads no
// more until the next refresh. The finish calls may come from any thread; they take effect on the main one.
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true, enableAutoLoadMore = true, noMoreData;
    private boolean disableContentWhenRefresh, disableContentWhenLoading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeView(footer);
        addView(footer);
        View content = content();
        if (content == null) return;
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (enableAutoLoadMore && !v.canScrollVertically(1) && v.canScrollVertically(-1)) autoLoadMore();
        });
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float heightDp) {
        footer.setMinHeight((int) (heightDp * getResources().getDisplayMetrics().density));
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** The content is not moved while loading here, so it shows the loaded rows in any case. */
    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh unless one is running, refreshing is off or nothing listens. */
    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh || refreshListener == null) return false;
        state = RefreshState.Refreshing;
        noMoreData = false;
        footer.setVisibility(GONE);
        header.showBusy(true);
        header.setVisibility(VISIBLE);
        refreshListener.onRefresh(this);
        return true;
    }

    /** Starts loading more unless busy, nothing more is to come or nothing listens. */
    @Override
    public boolean autoLoadMore() {
        if (state != RefreshState.None || noMoreData || loadMoreListener == null) return false;
        state = RefreshState.Loading;
        footer.showBusy(true);
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else main.post(action);
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored: the header just goes back to its idle text and hides at
        // once, with none of the library's failure text or closing animation.
        onMain(() -> {
            if (state == RefreshState.Refreshing) state = RefreshState.None;
            header.showBusy(false);
            header.setVisibility(GONE);
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        main.postDelayed(this::finishLoadMore, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The success flag is ignored here too, so no failure text is shown. The footer stays
        // visible only to keep showing the no-more-data line.
        onMain(() -> {
            if (state == RefreshState.Loading) state = RefreshState.None;
            footer.showBusy(false);
            footer.setVisibility(noMoreData ? VISIBLE : GONE);
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        onMain(() -> {
            noMoreData = true;
            finishLoadMore(true);
            footer.showNoMoreData();
        });
        return this;
    }

    /** Sets or clears the no-more state: a cleared one loads more again. */
    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        onMain(() -> {
            this.noMoreData = noMoreData;
            if (noMoreData) footer.showNoMoreData();
            footer.setVisibility(noMoreData ? VISIBLE : GONE);
        });
        return this;
    }

    @Override
    public RefreshState getState() {
        // Only None, Refreshing or Loading comes back from this method, unlike the library, whose
        // RefreshState also has the pulling, releasing and finishing states.
        return state;
    }

    private boolean contentDisabled() {
        return state == RefreshState.Refreshing && disableContentWhenRefresh
                || state == RefreshState.Loading && disableContentWhenLoading;
    }

    /** A drag past the touch slop at the content's top refreshes, at its bottom loads more. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentDisabled()) return true;
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content.canScrollVertically(-1)) return autoRefresh();
            if (dy < -touchSlop && !content.canScrollVertically(1)) return autoLoadMore();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return contentDisabled() || super.onTouchEvent(ev);
    }
}
