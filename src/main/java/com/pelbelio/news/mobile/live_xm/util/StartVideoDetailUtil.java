package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.Intent;

import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;

/**
 * The way in for other modules (called by name): opens a video's detail.
 */
public class StartVideoDetailUtil {
    public static void startVideoActivity(Context context, int videoId) {
        Intent intent = new Intent(context, VideoPlayDetailActivity.class);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }
}
