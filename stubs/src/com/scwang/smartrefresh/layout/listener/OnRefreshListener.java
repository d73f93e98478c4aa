package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

// Stand-in for SmartRefreshLayout 1.x's refresh listener.
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
