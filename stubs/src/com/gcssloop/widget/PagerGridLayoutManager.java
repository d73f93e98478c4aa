/*
 * Pages always run sideways here: the constructor drops its orientation argument, so VERTICAL lays
 * out and scrolls the same as HORIZONTAL, whereas the library's manager pages up and down for
 * VERTICAL.
 */
package com.gcssloop.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

// Stand-in for the GcsSloop pager grid layout manager: items in pages of rows x columns, each page the
// list's width, filled row by row and laid side by side; scrolling sideways turns the pages, and the
// page listener hears the page count and the page that comes into place.
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows, columns;
    private PageListener listener;
    private int offset, pages = -1, page;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setPageListener(PageListener listener) {
        this.listener = listener;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** How far the list is from the page nearest to it. */
    int distanceToPage() {
        int width = Math.max(1, pageWidth());
        return Math.round(offset / (float) width) * width - offset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = pageWidth();
        int cellWidth = width / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        int perPage = rows * columns;
        // Every item gets a view and a place on each layout, including pages far out of sight,
        // where the library's manager lays out and keeps only the items within view.
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
            int cell = i % perPage;
            int left = getPaddingLeft() + i / perPage * width + cell % columns * cellWidth - offset;
            int top = getPaddingTop() + cell / columns * cellHeight;
            layoutDecorated(view, left, top, left + cellWidth, top + cellHeight);
        }
        int count = (getItemCount() + perPage - 1) / perPage;
        if (count != pages) {
            pages = count;
            if (listener != null) listener.onPageSizeChanged(count);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, (pages - 1) * pageWidth());
        int moved = Math.max(-offset, Math.min(dx, max - offset));
        offset += moved;
        offsetChildrenHorizontal(-moved);
        int now = pageWidth() > 0 ? Math.round(offset / (float) pageWidth()) : 0;
        if (now != page) {
            page = now;
            if (listener != null) listener.onPageSelect(now);
        }
        return moved;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return pageWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return Math.max(pages, 1) * pageWidth();
    }
}
