package com.pelnelix.ventures.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments: initTheme() applies the current theme, onThemeChanged() re-applies it.
 */
public class TMFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    protected void initTheme() {
    }

    public void onThemeChanged() {
        initTheme();
    }

    /**
     * Back pressed while the fragment shows: true when the fragment used it.
     */
    public boolean onBackPress() {
        return false;
    }
}
