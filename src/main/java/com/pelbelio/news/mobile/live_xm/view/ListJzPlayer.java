/*
 * A MyJzplayer for list rows that hides the star and danmaku checkboxes. The hiding is repeated
 * after every setUp, because MyJzplayer.setUp shows the danmaku checkbox again in fullscreen, and
 * the one-argument constructor does not hide them.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.util.AttributeSet;

public class ListJzPlayer extends MyJzplayer {
    public ListJzPlayer(Context context) {
        super(context);
    }

    public ListJzPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cbStar.setVisibility(GONE);
        cbDM.setVisibility(GONE);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        cbStar.setVisibility(GONE);
        cbDM.setVisibility(GONE);
    }
}
