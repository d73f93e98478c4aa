/*
 * Stand-in for Tencent X5 (com.tencent.smtt.sdk), which no registry serves: the platform's
 * android.webkit.WebView does the work; see WebView.
 */
package com.tencent.smtt.sdk;

/** The page's settings, handed on to the platform's; the app cache and plug-ins have none there. */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    private final android.webkit.WebSettings s;

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setLoadsImagesAutomatically(boolean b) {
        s.setLoadsImagesAutomatically(b);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) {
        s.setJavaScriptCanOpenWindowsAutomatically(b);
    }

    public void setDatabaseEnabled(boolean b) {
        s.setDatabaseEnabled(b);
    }

    public void setPluginState(PluginState state) {
    }

    public void setTextZoom(int zoom) {
        s.setTextZoom(zoom);
    }

    /**
     * The priority is dropped, not handed on to the platform's setRenderPriority.
     */
    public void setRenderPriority(RenderPriority priority) {
    }

    public void setAllowContentAccess(boolean b) {
        s.setAllowContentAccess(b);
    }

    public void setDomStorageEnabled(boolean b) {
        s.setDomStorageEnabled(b);
    }

    /**
     * The path is dropped; database storage follows setDatabaseEnabled only.
     */
    public void setDatabasePath(String path) {
    }

    public void setAppCacheMaxSize(long size) {
    }

    public void setAppCachePath(String path) {
    }

    public void setAppCacheEnabled(boolean b) {
    }

    public void setAllowFileAccess(boolean b) {
        s.setAllowFileAccess(b);
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    public void setJavaScriptEnabled(boolean b) {
        s.setJavaScriptEnabled(b);
    }

    public void setUseWideViewPort(boolean b) {
        s.setUseWideViewPort(b);
    }

    public void setLoadWithOverviewMode(boolean b) {
        s.setLoadWithOverviewMode(b);
    }

    public void setSupportZoom(boolean b) {
        s.setSupportZoom(b);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean b) {
        s.setAllowUniversalAccessFromFileURLs(b);
    }

    public void setAllowFileAccessFromFileURLs(boolean b) {
        s.setAllowFileAccessFromFileURLs(b);
    }

    public void setMixedContentMode(int mode) {
        s.setMixedContentMode(mode);
    }
}
