package com.pelbelio.news.mobile.live_xm;

/**
 * Posted when the server has stopped a live that this device pushed.
 */
public class LiveEndEvent {
}
