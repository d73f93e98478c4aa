/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player), which no registry serves. Written from the
 * app's calls only; see PLVideoTextureView.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The surface-view player: the same plain player as PLVideoTextureView. */
public class PLVideoView extends PLVideoTextureView {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
