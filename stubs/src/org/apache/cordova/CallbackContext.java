package org.apache.cordova;

// Stand-in for Apache Cordova's CallbackContext: answers one call of the page, once; later answers are dropped.
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        send(true, message);
    }

    public void error(String message) {
        send(false, message);
    }

    private synchronized void send(boolean ok, String message) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendPluginResult(callbackId, ok, message);
    }
}
