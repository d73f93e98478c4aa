package com.pelbelio.news.mobile.live_xm.network;

/**
 * The pending ad requests of the whole module: one ad plays at a time.
 */
public class ADDisposables extends Disposables {
    private static final ADDisposables INSTANCE = new ADDisposables();

    public static ADDisposables getInstance() {
        return INSTANCE;
    }
}
