/*
 * Shows the start advert link in a web fragment, under a header tinted with the saved theme color
 * and titled from the intent extras. Leaving by the back key or the back_rl view opens
 * BottomNavigationActivity and finishes, so the user goes on into the app instead of returning to
 * the splash.
 */
package com.pelnelix.ventures.simplenew;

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

        // Uses the color saved by SplashActivity's config callback; Color.parseColor throws on a
        // value it cannot parse.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

        String launchAdvertisingLinksAndroid = getIntent().getStringExtra("launchAdvertisingLinksAndroid");
        String launchAdvertisingTitleAndroid = getIntent().getStringExtra("launchAdvertisingTitleAndroid");

        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(launchAdvertisingTitleAndroid);

        init(launchAdvertisingLinksAndroid);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.back_rl){
            startActivity(new Intent(SplashWebActivity.this,BottomNavigationActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(SplashWebActivity.this,BottomNavigationActivity.class));
        finish();
    }
    private void init(String url) {
        if(!url.startsWith("http://")&&!url.startsWith("https://")){
            url = TMServerConfig.BASE_URL +url;
        }

        Bundle bundle=new Bundle();
        bundle.putString("load_url",url);

        // The final address reaches the fragment in its bundle under load_url, and the fragment is
        // added into the fragment_web container.
        Fragment fragment= TMWebFragment.newInstance(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_web,fragment).commit();
    }

}
