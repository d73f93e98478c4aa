/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), which no registry serves: the platform's
 * android.webkit.WebView does the work; see WebView.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
