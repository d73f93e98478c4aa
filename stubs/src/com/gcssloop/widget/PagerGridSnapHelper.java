package com.gcssloop.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

// Stand-in for the GcsSloop pager grid snap helper: when a PagerGridLayoutManager list stops scrolling,
// it slides on to the nearest whole page.
public class PagerGridSnapHelper {

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                if (state == RecyclerView.SCROLL_STATE_IDLE && manager instanceof PagerGridLayoutManager) {
                    int distance = ((PagerGridLayoutManager) manager).distanceToPage();
                    if (distance != 0) view.smoothScrollBy(distance, 0);
                }
            }
        });
    }
}
