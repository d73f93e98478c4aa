/*
 * Builds a JavaScript- and DOM-storage-enabled WebView in onCreateView and loads the url given in
 * the arguments. The view is destroyed when the fragment's view goes, and the next onCreateView
 * makes a new one.
 */
package com.pelnelix.ventures.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page filling the fragment; the url comes in the argument "load_url".
 */
public class TMWebFragment extends TMFragment {
    private WebView webView;

    /**
     * Expects args holding a "load_url" string; the Bundle is set as the fragment's arguments.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new TMWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // With no arguments or no "load_url", the page stays blank.
        String url = getArguments() != null ? getArguments().getString("load_url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Frees the page when the view is torn down; the field is replaced at the next
        // onCreateView.
        webView.destroy();
        super.onDestroyView();
    }
}
