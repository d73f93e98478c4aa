package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A like turned on or off: the member's like (likeId 0 when off) and the count now.
 */
public class LiveLikeResult {
    public Like like;

    public static class Like {
        public int likeId;
        public int count;
    }
}
