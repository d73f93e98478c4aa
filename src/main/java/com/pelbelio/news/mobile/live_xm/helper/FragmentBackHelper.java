package com.pelbelio.news.mobile.live_xm.helper;

import android.support.v4.app.Fragment;

import com.pelnelix.ventures.base.TMFragment;

/**
 * Hands Back to the fragment's visible child fragments first.
 */
public class FragmentBackHelper {
    /**
     * True when a visible child fragment used the Back press.
     */
    public static boolean handleBackPress(Fragment fragment) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof TMFragment && child.isVisible() && child.getUserVisibleHint()
                    && ((TMFragment) child).onBackPress()) {
                return true;
            }
        }
        return false;
    }
}
