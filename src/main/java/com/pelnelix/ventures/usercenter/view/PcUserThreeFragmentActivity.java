package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

/**
 * 功能描述：爆料页：hosts the news-tips fragment, created by class name like the app's other
 * fragment hosts. Without that class in the build the page stays empty under its title bar.
 */
public class PcUserThreeFragmentActivity extends UCBaseActivity implements View.OnClickListener {

    private final static String TAG = "PcUserThreeFragmentAct";
    private final static String FRAGMENT_CLASS = "hlhj.fhp.burst.fragment.BurstFgm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_three_fragment);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_burst_title));
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(FRAGMENT_CLASS).newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.uc_three_fragment_container, fragment).commit();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
                Log.w(TAG, "no fragment " + FRAGMENT_CLASS, e);
                return;
            }
        }
        // The feed, added or restored, has its own title bar, whose ◀ closes this screen.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.uc_three_fragment_container) != null) {
            findViewById(R.id.base_header_rl).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_rl) {
            finish();
        }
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
