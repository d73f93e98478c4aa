package com.pelbelio.news.mobile.live_xm.network;

/**
 * A screen's pending requests, disposed together when it goes: the news module's holder under this module's name.
 */
public class Disposables extends com.pelnelix.ventures.tm_qing_news.common.Disposables {
}
