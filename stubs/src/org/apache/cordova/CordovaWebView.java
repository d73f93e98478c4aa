package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Apache Cordova's web view and bridge, over android.webkit.WebView. The plug-ins come from a
// config xml (<feature name="Service"><param name="android-package" value="class"/></feature>). Each page gets
// window.cordova.exec(success, fail, service, action, args), which reaches exec() below through the
// "cordovaBridge" JavaScript interface; the plug-in's answer goes back to the page's callback.
public class CordovaWebView {
    public static final String BRIDGE = "cordovaBridge";
    private static final String TAG = "CordovaWebView";
    private static final String BOOTSTRAP = "javascript:(function(){if(window.cordova)return;var n=0,cbs={};"
            + "window.cordova={exec:function(ok,fail,service,action,args){var id=service+(n++);cbs[id]={ok:ok,fail:fail};"
            + "cordovaBridge.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,msg){var c=cbs[id];if(!c)return;var f=ok?c.ok:c.fail;if(f)f(msg);}};"
            + "document.dispatchEvent(new Event('deviceready'));})()";

    private final CordovaInterface cordova;
    private final WebView view;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();

    public CordovaWebView(CordovaInterface cordova, WebView view) {
        this.cordova = cordova;
        this.view = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.addJavascriptInterface(this, BRIDGE);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                v.loadUrl(BOOTSTRAP);
            }
        });
    }

    /** Creates and initializes the plug-ins that the config xml names. */
    public void loadConfig(XmlResourceParser xml) {
        try {
            String service = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    CordovaPlugin plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
                    plugin.initialize(cordova, this);
                    plugins.put(service, plugin);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "config xml", ex);
        } finally {
            xml.close();
        }
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    /** A call of the page: runs the plug-in's action and answers an unknown service or action with an error. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        try {
            if (plugin == null || !plugin.execute(action, new JSONArray(argsJson), callback)) {
                callback.error("invalid action: " + service + "." + action);
            }
        } catch (JSONException e) {
            callback.error("bad arguments: " + e.getMessage());
        }
    }

    /** Hands an answer to the page's callback, on the main thread. */
    void sendPluginResult(String callbackId, boolean ok, String message) {
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
                + JSONObject.quote(message == null ? "" : message) + ")";
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(js, null);
            }
        });
    }

    public void handleDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
        view.destroy();
    }
}
