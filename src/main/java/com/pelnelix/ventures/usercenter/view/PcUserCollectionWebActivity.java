/*
 * Opens the URL passed in the "paramStr" extra in a full-screen WebView, with the optional "title"
 * extra shown in the header. Links clicked in the page open inside the same WebView. Back closes
 * the page, and the header colour follows the day/night theme.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

public class PcUserCollectionWebActivity extends UCBaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature and fullscreen flag are set before super.onCreate and
        // setContentView, because requestWindowFeature must be called before any content is added
        // to the window.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_collection_web);
        String pageUrl = getIntent().getStringExtra("paramStr");
        String title = getIntent().getStringExtra("title");
        // With no title extra, the header keeps the text from the layout.
        if (null != title) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }
        webView = findViewById(R.id.about_us_content_tv);
        // Returning false lets this WebView load the clicked link itself instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();

        RelativeLayout mHeaderRl = findViewById(R.id.base_header_rl);
        if (mHeaderRl != null) {
            mHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
