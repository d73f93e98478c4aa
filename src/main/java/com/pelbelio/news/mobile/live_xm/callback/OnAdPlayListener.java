package com.pelbelio.news.mobile.live_xm.callback;

import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Told when a row's video starts, so that its ad can be fetched and played in the row's ad player.
 */
public interface OnAdPlayListener {
    void onAdPlay(View adContainer, JZVideoPlayerStandard adPlayer, int position);
}
