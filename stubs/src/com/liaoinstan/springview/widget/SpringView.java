/*
 * Unlike the library's SpringView, which springs the header and footer back with an animation,
 * this one jumps them back into place at once when a drag ends short or a refresh or load
 * finishes.
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;

// Stand-in for SpringView (com.liaoinstan.springview): a pull-to-refresh / pull-to-load-more box
// around one content view (its child in the layout). When the content is at its top, dragging down
// shows the header; past the header's height, letting go calls onRefresh and keeps the header shown.
// At the content's bottom, dragging up shows the footer the same way and calls onLoadmore.
// onFinishFreshAndLoad hides them again.
public class SpringView extends ViewGroup {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_HEADER = 1;
    private static final int DRAG_FOOTER = 2;

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final int touchSlop;
    private DefaultHeader header;
    private DefaultFooter footer;
    private OnFreshListener listener;
    private float downY;
    private float lastY;
    private int dragMode = DRAG_NONE;
    private boolean busy;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DefaultHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header);
    }

    public void setFooter(DefaultFooter footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        addView(footer);
    }

    /** Ends a refresh or load: the header and footer go back out of sight. */
    public void onFinishFreshAndLoad() {
        busy = false;
        // The scroll resets in one step, where the library animates the return.
        scrollTo(0, 0);
        if (header != null) {
            header.showState(STATE_PULL);
        }
        if (footer != null) {
            footer.showState(STATE_PULL);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int stripWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int stripHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            header.measure(stripWidth, stripHeight);
        }
        if (footer != null) {
            footer.measure(stripWidth, stripHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (header != null) {
            header.layout(0, -header.getMeasuredHeight(), width, 0);
        }
        if (footer != null) {
            footer.layout(0, height, width, height + footer.getMeasuredHeight());
        }
    }

    /** Which strip a drag of dy (from the touch-down) pulls out, if any. */
    private int dragFor(float dy) {
        View content = content();
        if (dy > touchSlop && header != null && (content == null || !content.canScrollVertically(-1))) {
            return DRAG_HEADER;
        }
        if (dy < -touchSlop && footer != null && (content == null || !content.canScrollVertically(1))) {
            return DRAG_FOOTER;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!busy && dragMode == DRAG_NONE) {
                    dragMode = dragFor(ev.getY() - downY);
                    lastY = ev.getY();
                }
                return dragMode != DRAG_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (busy) {
                    return true;
                }
                if (dragMode == DRAG_NONE) {
                    dragMode = dragFor(ev.getY() - downY);
                    lastY = ev.getY();
                    return true;
                }
                float delta = ev.getY() - lastY;
                lastY = ev.getY();
                // Half the finger's travel, so the strip feels held back.
                int target = getScrollY() - (int) (delta / 2);
                if (dragMode == DRAG_HEADER) {
                    target = Math.min(0, target);
                    scrollTo(0, target);
                    header.showState(-target >= header.getHeight() ? STATE_RELEASE : STATE_PULL);
                } else {
                    target = Math.max(0, target);
                    scrollTo(0, target);
                    footer.showState(target >= footer.getHeight() ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        int mode = dragMode;
        dragMode = DRAG_NONE;
        if (busy || mode == DRAG_NONE) {
            return;
        }
        if (mode == DRAG_HEADER && -getScrollY() >= header.getHeight() && header.getHeight() > 0) {
            busy = true;
            scrollTo(0, -header.getHeight());
            header.showState(STATE_LOADING);
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (mode == DRAG_FOOTER && getScrollY() >= footer.getHeight() && footer.getHeight() > 0) {
            busy = true;
            scrollTo(0, footer.getHeight());
            footer.showState(STATE_LOADING);
            if (listener != null) {
                listener.onLoadmore();
            }
        } else {
            scrollTo(0, 0);
            if (header != null) {
                header.showState(STATE_PULL);
            }
            if (footer != null) {
                footer.showState(STATE_PULL);
            }
        }
    }
}
