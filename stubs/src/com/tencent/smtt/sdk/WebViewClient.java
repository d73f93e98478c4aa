/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), which no registry serves: the platform's
 * android.webkit.WebView does the work; see WebView.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
