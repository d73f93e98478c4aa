package com.pelnelix.ventures.navigation;

import com.pelnelix.ventures.kanhujian.R;

/**
 * The main screen with the tab row at the top.
 */
public class TopNavigationActivity extends BottomNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_top_navigation;
    }
}
