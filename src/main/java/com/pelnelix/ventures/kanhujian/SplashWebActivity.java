/*
 * Shows an ad page from the splash. It takes the title and link from the launching intent's
 * extras, puts the title in a header tinted with the stored theme color, and adds a web fragment
 * that loads the link. Tapping the back area opens BottomNavigationActivity.
 */
package com.pelnelix.ventures.kanhujian;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class SplashWebActivity extends TMActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this,true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_web);
        // parseColor expects text such as #RRGGBB and throws IllegalArgumentException for text it
        // cannot parse.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        String launchAdvertisingLinksAndroid = getIntent().getStringExtra("launchAdvertisingLinksAndroid");
        String launchAdvertisingTitleAndroid = getIntent().getStringExtra("launchAdvertisingTitleAndroid");
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(launchAdvertisingTitleAndroid);
        init(launchAdvertisingLinksAndroid);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every click; the back area then opens the bottom navigation
        // screen without finishing this activity.
        if (v.getId() == R.id.back_rl) {
            startActivity(new Intent(SplashWebActivity.this, BottomNavigationActivity.class));
        }
    }

    private void init(String launchAdvertisingLinksAndroid) {
        if (!launchAdvertisingLinksAndroid.startsWith("http://") && !launchAdvertisingLinksAndroid.startsWith("https://")) {
            launchAdvertisingLinksAndroid = TMServerConfig.BASE_URL + launchAdvertisingLinksAndroid;
        }
        Bundle args = new Bundle();
        args.putString("load_url", launchAdvertisingLinksAndroid);
        Fragment webFragment = TMWebFragment.newInstance(args);
        // The address travels under the load_url argument to the fragment, which is added into the
        // fragment_web container.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_web, webFragment).commit();
    }

}
