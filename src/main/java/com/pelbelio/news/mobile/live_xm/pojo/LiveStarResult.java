package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A star turned on or off: the member's star, starId 0 when off.
 */
public class LiveStarResult {
    public Star star;

    public static class Star {
        public int starId;
    }
}
