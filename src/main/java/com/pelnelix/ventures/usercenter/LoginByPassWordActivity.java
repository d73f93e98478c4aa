/*
 * Password login screen. onCreate binds the views and sends login-button clicks to
 * loginByPassword, which checks the mobile number and password locally and sends them with the
 * site code to the login model. On code 200 it posts ModifyMemberSuccessEvent and closes; other
 * codes, errors and cancels show a toast. initTheme colours the header and the button from the
 * theme colour, and it reads loginBtn, so it needs the views bound first.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Login with a mobile number and a password.
 */
public class LoginByPassWordActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText mobileEt;
    private EditText passwordEt;
    private Button loginBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_password);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_login_by_password_title));
        mobileEt = findViewById(R.id.mobile_et);
        passwordEt = findViewById(R.id.password_et);
        loginBtn = findViewById(R.id.login_btn);
        // throttleFirst passes the first click and drops the others in the next second, so a
        // double tap sends one request.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        loginByPassword();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled here, and it closes the screen.
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    private void loginByPassword() {
        String mobile = mobileEt.getText().toString();
        String password = passwordEt.getText().toString();
        // The checks run in order and stop at the first failure: empty number, a number not
        // matching 1, a digit 3-9, then nine digits, and empty password. For example "12345678901"
        // fails the second check because its second digit is 2.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.uc_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            // The parameters go out as one JSON string holding mobile, password and site_code.
            JsonObject param = new JsonObject();
            param.addProperty("mobile", mobile);
            param.addProperty("password", password);
            param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            // The model saves the returned user (with its token) before calling back.
            TMModelManager.getInstance(this).login(param.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int code, String msg, TMUser tmUser) {
                    // Only code 200 counts as success; any other code shows the server's message
                    // as it came.
                    if (code == 200) {
                        // Also closes the SMS-code login screen below this one.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    } else {
                        Toast.makeText(LoginByPassWordActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(LoginByPassWordActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Toast.makeText(LoginByPassWordActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            // In day mode the header takes the theme colour, in night mode a fixed night colour; a
            // layout without the header is left alone.
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        // The button background is built from the theme colour in both modes.
        loginBtn.setBackground(createCommonButton(themeColor));
    }
}
