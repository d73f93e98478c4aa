/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), which no registry serves: the platform's
 * android.webkit.WebView does the work; see WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/** X5's web view: a frame holding the platform's WebView, which loads, runs and reports the pages. */
public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    /** The platform view doing the work. */
    public android.webkit.WebView getView() {
        return web;
    }

    public WebSettings getSettings() {
        return settings;
    }

    /**
     * Only onPageStarted and onPageFinished are forwarded to the client; none of its other
     * callbacks is ever called.
     */
    public void setWebViewClient(WebViewClient client) {
        WebView self = this;
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(self, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(self, url);
            }
        });
    }

    /**
     * The given client is ignored: a plain platform WebChromeClient is set instead, so none of the
     * client's callbacks run.
     */
    public void setWebChromeClient(WebChromeClient client) {
        web.setWebChromeClient(new android.webkit.WebChromeClient());
    }

    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public String getUrl() {
        return web.getUrl();
    }

    public String getTitle() {
        return web.getTitle();
    }

    public void onPause() {
        web.onPause();
    }

    public void onResume() {
        web.onResume();
    }

    public void pauseTimers() {
        web.pauseTimers();
    }

    public void resumeTimers() {
        web.resumeTimers();
    }

    public void destroy() {
        web.destroy();
    }

    @Override
    public void setBackgroundColor(int color) {
        web.setBackgroundColor(color);
    }

    /** null: no X5 core is loaded. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }
}
