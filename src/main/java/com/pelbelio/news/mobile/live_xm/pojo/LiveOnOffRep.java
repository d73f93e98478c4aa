package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The reply to a live's start or stop.
 */
public class LiveOnOffRep extends BaseResult {
}
