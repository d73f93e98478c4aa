package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

/**
 * The page of a user-center banner ad: the ad's link in a web fragment under a title bar. Takes the
 * same extras as the splash ad page (launchAdvertisingLinksAndroid, launchAdvertisingTitleAndroid);
 * back finishes.
 */
public class UserCenterAdvActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_adv);
        String launchAdvertisingLinksAndroid = getIntent().getStringExtra("launchAdvertisingLinksAndroid");
        String launchAdvertisingTitleAndroid = getIntent().getStringExtra("launchAdvertisingTitleAndroid");
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(launchAdvertisingTitleAndroid);
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            init(launchAdvertisingLinksAndroid);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    private void init(String launchAdvertisingLinksAndroid) {
        // A relative link is on the app's server.
        if (!launchAdvertisingLinksAndroid.startsWith("http://") && !launchAdvertisingLinksAndroid.startsWith("https://")) {
            launchAdvertisingLinksAndroid = TMServerConfig.BASE_URL + launchAdvertisingLinksAndroid;
        }
        Bundle args = new Bundle();
        args.putString("load_url", launchAdvertisingLinksAndroid);
        Fragment webFragment = TMWebFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.uc_adv_fragment_web, webFragment).commit();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
