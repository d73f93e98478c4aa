/*
 * Cache folder constants; the external storage root is read once at class load, and the cache path
 * appends a folder.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.os.Environment;

public class Config {
    public final static String DEFAULT_CACHE_DIR_NAME = "Live";

    public final static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public final static String DEFAULT_CACHE_DIR_PATH = SDCARD_DIR + "/PLDroidPlayer";
}
