/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), which no registry serves: the platform's
 * android.webkit.WebView does the work; see WebView.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

/** The X5 core's extras: there is no X5 core here, so WebView.getX5WebViewExtension() is null. */
public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);
}
