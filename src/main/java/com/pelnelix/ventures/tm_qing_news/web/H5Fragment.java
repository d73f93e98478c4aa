/*
 * Hosts a web view that loads the "load_url" argument and, unless the EXTERNAL flag is set,
 * appends the logged-in user id or "/undefined" as the last path segment. Pages report their
 * article metadata through the "tmObj" JavaScript bridge. Each JSON payload is parsed into a
 * JSInfo and cached per page URL in infoHashMap, and the host activity, when it implements
 * H5Callback, is told of it. handleStar, handleShareCallback and canReprint look that cache up by
 * the WebView's current URL, so they only act on a page that has already reported. A login reloads
 * the page with the real user id and clears the history left from the logged-out page.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Back presses reach onKeyBack, which walks WebView history and re-syncs the host with the cached
 * info of the page now shown.
 */
public class H5Fragment extends Fragment implements OnFragmentBack {

    public static final String EXTERNAL = "EXTERNAL";

    private H5Callback h5Callback;
    private AgentWeb mAgentWeb;
    private Disposables disposables = new Disposables();
    /**
     * Keyed by the full current URL, including the appended user-id segment, so one page before
     * and after login gives two different keys.
     */
    private HashMap<String, JSInfo> infoHashMap = new HashMap<>();
    //是否外部链接，外部链接不拼接userId
    private boolean isExternal;

    /**
     * 登录监听，参数拼接
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            // The cached info for the current URL is dropped because the URL changes. For example
            // ".../article/undefined" reloads as ".../article/42" when the stored user id is 42;
            // every "/undefined" in the URL is replaced.
            final WebView webView = mAgentWeb.getWebCreator().getWebView();
            String url = webView.getUrl();
            infoHashMap.remove(url);
            if (!TextUtils.isEmpty(url)) {
                // Set before loading so that the next history update wipes the back stack and back
                // cannot return to the logged-out page.
                needClearHistory = true;
                //由于之前undefined的逻辑，链接上拼接了undefined，
                //登录成功后，需要再拼接一次userId
                url = url.replace("/undefined", "/" + ServerConfig.getUserId(H5Fragment.this.getActivity()));
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
        }

        @Override
        public void onLogout() {

        }
    };

    private boolean needClearHistory;
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The flag is consumed on the first history update after it is set, so history is
            // cleared only once per login.
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }
    };

    public static H5Fragment newInstance(Bundle args) {
        H5Fragment fragment = new H5Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String url = null;
        if (arguments != null) {
            url = arguments.getString("load_url");
            isExternal = arguments.getBoolean(EXTERNAL, false);
        }
        final int userId = ServerConfig.getUserId(getActivity());
        // A user id of 0 means no logged-in user, which gives the "/undefined" suffix that onLogin
        // and handleStar later look for.
        if (!isExternal) {
            if (userId != 0) {
                url += ("/" + userId);
            } else {
                url += "/undefined";
            }
        }
        // The web view is placed inside the inflated root and fills it, since -1 is MATCH_PARENT
        // in both directions.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(url);

        final WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        //设置字体大小
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//显示屏幕

        //可缩放，设置支持缩放
        webSettings.setSupportZoom(true);

        // Page scripts reach AndroidInterface as "tmObj". The login listener registered here is
        // removed in onDestroyView.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));
        TMLoginManager.registerLoginChangeListener(onLoginListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // h5Callback stays null when the activity does not implement H5Callback, and each use
        // checks for that.
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Clearing here drops pending star and share responses, so their callbacks do not run
        // after the fragment leaves its activity.
        disposables.clear();
        super.onDetach();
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
        // Unregistering before the web view is destroyed keeps onLogin from calling loadUrl on a
        // destroyed WebView.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack() {
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        // The URL is captured before back() so the entry for the page being left can be removed.
        // The host is then sent the info cached for the URL the WebView now reports, which is null
        // if that page never reported any.
        final String url = webView.getUrl();
        boolean back = mAgentWeb.back();
        if (back) {
            infoHashMap.remove(url);
            if (h5Callback != null) {
                String recentUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
                JSInfo jsInfo = infoHashMap.get(recentUrl);
                h5Callback.updateJsInfo(jsInfo);
            }
        }
        // True means AgentWeb consumed the back press through its history; false lets the caller
        // handle it.
        return back;
    }

    /**
     * The first report for a URL stores the object as given. Later non-null reports copy their
     * fields into the existing object, so code already holding that object, such as a pending
     * handleStar callback, sees the new values.
     */
    private void putInfo(String url, JSInfo info) {
        if (infoHashMap.get(url) == null) {
            infoHashMap.put(url, info);
        } else {
            if (info != null) {
                JSInfo jsInfo = infoHashMap.get(url);
                jsInfo.update(info);
            }
        }
    }

    /**
     * Toggles the favourite for the current page: a starId of 0 adds it and any other value
     * deletes it. It returns without a request when no info with a non-zero informationId is
     * cached or when CommonUtils.toLogin returns null.
     */
    public void handleStar() {
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        String url = webView.getUrl();
        JSInfo info = infoHashMap.get(url);
        if (info == null || info.informationId == 0) {
            return;
        }
        TMUser tmUser = CommonUtils.toLogin(getContext());
        if (tmUser == null) {
            return;
        }
        final int userId = tmUser.getMember_id();

        //starId==0,表示添加收藏
        Observable<BaseResult> observable;
        if (info.starId == 0) {
            url = mAgentWeb.getWebCreator().getWebView().getUrl();
            final Star star = new Star();
            if (!isExternal && !TextUtils.isEmpty(url)) {
                final int recentUserId = ServerConfig.getUserId(getActivity());
                // The user-id segment is stripped before saving, so ".../article/42" with current
                // id 42 is saved as ".../article". A URL that ends with neither form leaves h5url
                // unset.
                if (url.endsWith("/undefined")) {
                    //没有登录时，userId会被拼接“undefined”，所以没有就替换
                    star.h5url = url.replace("/undefined", "");
                } else if (url.endsWith("/" + recentUserId)) {
                    //登录后链接末尾拼接了userId，保存时去掉
                    star.h5url = url.replace(("/" + recentUserId), "");
                }
            }
            // A type of 1 uses the information endpoints and any other type uses the theme
            // endpoints. The theme add call takes its flag as the string "true".
            if (info.type == 1) {
                observable = Api.getInstance().service.addStar(info.informationId, userId, true, H5Activity.class.getName(),
                        JsonUtils.toJson(star), 1);
            } else {
                observable = Api.getInstance().service.addThemeStar(info.informationId, userId, "true", H5Activity.class.getName(),
                        JsonUtils.toJson(star), 1);
            }
        } else {
            if (info.type == 1) {
                observable = Api.getInstance().service.deleteStar(info.informationId, userId);
            } else {
                observable = Api.getInstance().service.deleteThemeStar(info.informationId, userId);
            }
        }
        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonResult -> {
                    // A non-200 code leaves starId unchanged, so the next call tries the same
                    // action again.
                    if (jsonResult.code != 200) {
                        ToastUtils.showToast(getContext(), "网络错误");
                        return;
                    }
                    //取消收藏
                    if (info.starId > 0) {
                        info.starId = 0;
                        ToastUtils.showToast(getContext(), "取消收藏成功");
                        if (h5Callback != null) {
                            h5Callback.updateJsInfo(info);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), "收藏成功");
                        // 1 only marks the page as starred locally, because the toggle checks
                        // starId > 0 and not the server's id. Since info is the cached object, the
                        // new state stays for this URL.
                        info.starId = 1;
                        if (h5Callback != null) {
                            h5Callback.updateJsInfo(info);
                        }
                    }
                }, throwable -> {
                    // A failed request only logs, and starId keeps its old value.
                    throwable.printStackTrace();
                    Logger.e("点赞或取消操作失败");
                });
        disposables.add(disposable);
    }

    /**
     * Increments the page's "forward_num" counter on the server, choosing the endpoint by type as
     * handleStar does. The result is only logged.
     */
    public void handleShareCallback() {
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        String url = webView.getUrl();
        JSInfo info = infoHashMap.get(url);
        if (info == null || info.informationId == 0) {
            return;
        }
        Observable<BaseResult> observable;
        if (info.type == 1) {
            observable = Api.getInstance().service.incInformationNum(info.informationId, "forward_num");
        } else {
            observable = Api.getInstance().service.incThemeInformationNum(info.informationId, "forward_num");
        }
        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    Logger.d("转发量+1");
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    public boolean canReprint() {
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        String url = webView.getUrl();
        JSInfo info = infoHashMap.get(url);
        // Reprinting is allowed when nothing is cached for the current page and refused only when
        // the page reported is_reprint as 0.
        return info == null || info.isReprint != 0;
    }

    /**
     * 供js调用
     */
    private class AndroidInterface {
        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /**
         * Bridge methods are called from page script off the UI thread. A newsID of 0 shows an
         * error toast and does not navigate.
         */
        @JavascriptInterface//将函数映射到js中
        public void imagesDetailCallback(int newsID, int newsType) {
            if (newsID == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (context != null) {
                NavigateUtils.navigate2Pic(context, newsID, newsType);
            }
        }

        @JavascriptInterface//将函数映射到js中
        public void videoDetailCallback(int newsID) {
            if (newsID == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (context != null) {
                NavigateUtils.navigate2Video(context, newsID);
            }
        }

        @JavascriptInterface
        public void informationCallback(final String jsonStr) {
            // The work is posted to the UI thread because WebView.getUrl must be called there. Any
            // parse error is caught and printed, and nothing is cached then.
            Log.e("TAGTAG", jsonStr);
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                try {
                    String url = mAgentWeb.getWebCreator().getWebView().getUrl();
                    Gson gson = new Gson();
                    JSInfo info = gson.fromJson(jsonStr, JSInfo.class);
                    if (h5Callback != null && info != null) {
                        h5Callback.updateJsInfo(info);
                    }
                    // A parsed info is still cached when there is no h5Callback, so later lookups
                    // by URL find it.
                    putInfo(url, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public String getTMUser() {
            String json = "";
            if (context != null && !isExternal) {
                TMUser tmUser = TMSharedPUtil.getTMUser(context);
                if (tmUser != null) {
                    json = new Gson().toJson(tmUser);
                }
            }
            return json;
        }

        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                // An implicit intent whose action is the app's package name plus
                // ".usercenter.login"; it relies on some activity declaring that action.
                String action = context.getPackageName() + ".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        }
    }

}
