/*
 * Shows an about screen: on creation it sets the header title and then asks the user-center ajax
 * model for a named config file, putting the returned text into a content view or showing a long
 * toast on error. Clicking the back row finishes the activity, and the header background follows
 * the day or night theme.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

public class AboutUsActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView titleTV = findViewById(R.id.title_tv);
        titleTV.setText("关于我们");

        // The text view must be assigned before the request starts, because the success callback
        // writes into it.
        textView = findViewById(R.id.about_us_content_tv);
        getAboutTxt();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.back_rl)
            finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout header_layout = findViewById(R.id.base_header_rl);
        if (header_layout != null){
            // Day mode uses the inherited theme color; any other mode uses the night header color
            // resource.
            header_layout.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor :
                    getResources().getColor(R.color.base_header_bg_color_night));
        }
    }


    private void getAboutTxt() {
        JsonObject jo = new JsonObject();
        // The request body is sent as a JSON string, here {"file_name":"About.txt"}.
        jo.addProperty("file_name", "About.txt");
        TMUserAjaxModelImpl.getInstance(this).getConfig(jo.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                textView.setText(response);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(AboutUsActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request leaves the text view unchanged and shows nothing.
            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }
}
