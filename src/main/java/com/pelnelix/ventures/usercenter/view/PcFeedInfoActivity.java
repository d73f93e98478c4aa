/*
 * A feedback screen: the user types a message, and a submit button sends it to the server through
 * addOpinionInfo. Clicks on the button pass through RxBinding with throttleFirst, so at most one
 * submit starts per second. tijiaoData checks for a stored token first and sends the user to
 * UserCenterActivity if there is none. On the reply, 200 shows a confirmation, 501 clears the
 * stored user and opens UserCenterActivity, and other codes show the server's msg. initTheme
 * paints the header and gives the button a rounded, theme-colored background.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PcFeedInfoActivity extends UCBaseActivity implements View.OnClickListener {
    private Button tijiao;
    private EditText yijiantext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_feedback);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("意见反馈");
        yijiantext = findViewById(R.id.yijiantext);
        tijiao = findViewById(R.id.tijiao);
        // throttleFirst passes the first click and drops any others for one second after it, so
        // fast double taps send a single request.
        RxView.clicks(tijiao)
                .throttleFirst(1, TimeUnit.SECONDS)//一秒钟之内只取一个点击事件，防抖操作
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        tijiaoData();
                    }
                });
    }
    /**
     * Handles only back_rl. The submit button is driven by the RxView stream, not by this
     * listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {            case R.id.back_rl:
                finish();
                break;

        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout headerRl = findViewById(R.id.base_header_rl);
        if (headerRl != null) {
            headerRl.setBackgroundColor((TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        GradientDrawable gd = new GradientDrawable();
        // A 2 dp corner radius converted to pixels with the screen density; for example, at
        // density 3 the radius is 6 px.
        gd.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        gd.setColor(themeColor);
        gd.setShape(GradientDrawable.RECTANGLE);
        tijiao.setBackground(gd);
    }

    //提交数据
    private void tijiaoData() {
        // Only the presence of a stored token is checked locally.
        String token = TMSharedPUtil.getTMToken(this);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            startActivity(new Intent(PcFeedInfoActivity.this, UserCenterActivity.class));
            return;
        }
        JsonObject json = new JsonObject();
        // The body carries just the message text; no member_code or site_code is added here.
        json.addProperty("message", yijiantext.getText().toString());
        TMLoginedUserAjaxModelImpl.getInstance(this).addOpinionInfo(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);
                if (json == null || !json.has("code")) {
                    Toast.makeText(PcFeedInfoActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                } else {
                    int code = json.get("code").getAsInt();
                    if (200 == code) {
                        Toast.makeText(PcFeedInfoActivity.this, "反馈意见提交成功", Toast.LENGTH_LONG).show();
                    } else if (501 == code) {
                        // On this screen, a 501 reply clears the user and opens UserCenterActivity
                        // without posting ModifyMemberSuccessEvent.
                        Toast.makeText(PcFeedInfoActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();                        TMSharedPUtil.clearTMUser(PcFeedInfoActivity.this);
                        startActivity(new Intent(PcFeedInfoActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcFeedInfoActivity.this, json.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(PcFeedInfoActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request shows nothing to the user.
            @Override
            public void onCancel(Object tag, Throwable t) {

            }
        });
    }
}
