package com.pelbelio.news.mobile.live_xm.pojo;

import com.pelbelio.news.mobile.base.entity.Live;

/**
 * A live with what the member did to it: its share address, the member's like (likeId) and star (startId), 0 when none.
 */
public class LiveDetailsRes extends Live {
    public String shareUrl;
    public int likeId;
    public int startId;
}
