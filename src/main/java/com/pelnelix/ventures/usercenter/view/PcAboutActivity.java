/*
 * Shows the about menu and sends each tapped row to its own screen. onCreate points every row at
 * this activity's onClick, which dispatches on the view id. The feedback row opens the feedback
 * form and the text row opens AboutUsActivity. Privacy policy, disclaimer and about-us share one
 * article screen, told apart by the "type" extra that openArticle sets. initTheme colours the
 * header for day or night mode.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;

/**
 * 功能描述：关于菜单：意见反馈、隐私政策、免责声明、关于我们（文章与 About.txt）
 */
public class PcAboutActivity extends UCBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_about);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_about_title));
        // Each row shares this one listener, so a new row needs both a setOnClickListener call
        // here and a branch in onClick.
        findViewById(R.id.feedback_rl).setOnClickListener(this);
        findViewById(R.id.privacy_rl).setOnClickListener(this);
        findViewById(R.id.disclaimer_rl).setOnClickListener(this);
        findViewById(R.id.about_article_rl).setOnClickListener(this);
        findViewById(R.id.about_txt_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_rl) {
            startActivity(new Intent(this, PcFeedInfoActivity.class));
        } else if (id == R.id.privacy_rl) {
            openArticle("1");
        } else if (id == R.id.disclaimer_rl) {
            openArticle("b");
        } else if (id == R.id.about_article_rl) {
            // "a" is neither "1" nor "b", so it falls into the article screen's about-us case.
            openArticle("a");
        } else if (id == R.id.about_txt_rl) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * type "1" privacy policy, "b" disclaimer, any other value about us.
     */
    private void openArticle(String type) {
        // All three article rows open this single screen and differ only in the "type" extra put
        // below.
        Intent intent = new Intent(this, PcMianzheshenminActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        // Guards against a layout that has no base_header_rl, where findViewById returns null.
        if (baseHeaderRl != null) {
            // In day mode the header takes the base activity's themeColor; in any other mode it
            // takes the fixed night header colour.
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
