package com.pelnelix.ventures.tools.change_activity;

/**
 * A screen whose title bar a fragment in it may hide and show again.
 */
public interface TitleChange {
    void hideTitle();

    void showTitle();
}
