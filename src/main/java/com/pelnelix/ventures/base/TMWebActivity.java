package com.pelnelix.ventures.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * A Cordova window: shows "load_url" with the plug-ins of the config xml named by "config_xml" (res/xml,
 * "config" when none is given), so that the page reaches them through cordova.exec.
 */
public class TMWebActivity extends TMActivity implements CordovaInterface {

    private CordovaWebView cordovaWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        cordovaWebView = new CordovaWebView(this, webView);
        String configXml = getIntent().getStringExtra("config_xml");
        int xml = getResources().getIdentifier(TextUtils.isEmpty(configXml) ? "config" : configXml, "xml", getPackageName());
        if (xml != 0) {
            cordovaWebView.loadConfig(getResources().getXml(xml));
        }
        String loadUrl = getIntent().getStringExtra("load_url");
        if (!TextUtils.isEmpty(loadUrl)) {
            cordovaWebView.loadUrl(loadUrl);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDestroy() {
        cordovaWebView.handleDestroy();
        super.onDestroy();
    }
}
