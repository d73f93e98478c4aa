package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * What a star opens again: the live or the video (paramStr of the member's star list).
 */
public class Star {
    public int liveId;
    public int videoId;
}
