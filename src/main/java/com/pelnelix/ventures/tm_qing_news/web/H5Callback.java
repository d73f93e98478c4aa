package com.pelnelix.ventures.tm_qing_news.web;

import android.support.annotation.Nullable;

/**
 * The screen around an H5Fragment, told what the shown page reported about itself (null: nothing).
 */
public interface H5Callback {
    void updateJsInfo(@Nullable JSInfo jsInfo);
}
