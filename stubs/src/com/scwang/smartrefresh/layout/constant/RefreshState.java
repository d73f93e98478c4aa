package com.scwang.smartrefresh.layout.constant;

// Stand-in for SmartRefreshLayout 1.x's RefreshState: the states the stand-in goes through.
public enum RefreshState {
    None, Refreshing, Loading
}
