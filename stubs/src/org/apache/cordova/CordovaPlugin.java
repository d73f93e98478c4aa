package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

// Stand-in for Apache Cordova's CordovaPlugin: a native service that the page calls by name. The host
// (CordovaWebView) creates it from the config xml and calls initialize, then execute for each call.
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false for an action the plug-in does not know; the host then answers the page with an error. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onDestroy() {
    }
}
