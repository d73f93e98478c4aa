package com.pelnelix.ventures.tm_qing_news.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentBackHelper {

    /**
     * Offers the back key to the screen's added fragments that take it: true when one used it.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnFragmentBack && fragment.isAdded() && ((OnFragmentBack) fragment).onKeyBack()) {
                return true;
            }
        }
        return false;
    }
}
