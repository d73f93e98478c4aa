package com.pelbelio.news.mobile.live_xm.event;

/**
 * Asks the live list to load again, e.g. after a comment changed a live's counts.
 */
public class EventLiveListRefresh {
}
