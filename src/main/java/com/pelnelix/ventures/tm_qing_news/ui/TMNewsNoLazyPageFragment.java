package com.pelnelix.ventures.tm_qing_news.ui;

/**
 * A channel page on its own screen (no pager): it is shown at once, so it loads as soon as it is created.
 */
public class TMNewsNoLazyPageFragment extends TMNewsPageFragment {
}
