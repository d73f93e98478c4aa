/*
 * Shows the load_url argument in an AgentWeb view placed inside the bare FrameLayout that
 * onCreateView returns. onViewCreated builds the web view and loads the page. onPause, onResume
 * and onDestroyView forward to the web view's lifecycle, so they rely on onViewCreated having run.
 * onBackPress tells the host whether the page went back.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;
import com.pelnelix.ventures.base.TMFragment;

/**
 * A web page of the video home (argument load_url), e.g. the TV or radio list. A link leaving the page opens
 * in SecondWebActivity; Back goes back in the page's history first.
 */
public class AgentWebFragment extends TMFragment {
    private AgentWeb mAgentWeb;
    private String loadUrl;

    public static Fragment newInstance(Bundle args) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty container; AgentWeb adds its web view to it in onViewCreated.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadUrl stays null when there are no arguments, and the address check below then never
        // matches.
        loadUrl = getArguments() == null ? null : getArguments().getString("load_url");
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Only the exact starting address loads in place. Any other address,
                        // including a redirect of the start page, opens SecondWebActivity with the
                        // address in the url extra, and returning true stops this view from
                        // loading it.
                        if (url.equals(loadUrl)) {
                            return false;
                        }
                        Intent intent = new Intent(getActivity(), SecondWebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                })
                .createAgentWeb()
                .ready()
                .go(loadUrl);
    }

    @Override
    public boolean onBackPress() {
        // False before the web view exists or when the page has no history left, so the host then
        // handles Back itself.
        return mAgentWeb != null && mAgentWeb.back();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
