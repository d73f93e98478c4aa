package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelnelix.ventures.base.TMFragment;

/**
 * A page that loads its data only once it is shown: loadLazyData() runs once per view, when the view
 * exists and the page is visible to the user (a pager's current page, or any page outside a pager).
 */
public abstract class LazyFragment extends TMFragment {
    private boolean viewReady;
    private boolean loaded;

    protected abstract void loadLazyData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        loaded = false;
        super.onDestroyView();
    }

    private void loadIfShown() {
        if (viewReady && !loaded && getUserVisibleHint()) {
            loaded = true;
            loadLazyData();
        }
    }
}
