package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.util.TMLoginUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login with a mobile number and an SMS code, or with WeChat, QQ or Weibo. Links to the password
 * login and to the privacy policy. It finishes on any ModifyMemberSuccessEvent, so a login made on
 * the password screen closes it too.
 */
public class LoginByValidateCodeActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText mobileEt;
    private EditText validateCodeEt;
    private Button validateCodeBtn;
    private Button loginBtn;
    private TextView loginByPasswordTv;
    private TextView validatePrivacyAgreement;
    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;

    /**
     * Length of the resend countdown in one-second ticks.
     */
    private static long MAX_COUNT_TIME = 60;
    private TMModelManager tmModelManager;
    private HashMap<String, Object> thirdhashMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_code);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(LoginByValidateCodeActivity.this);
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_login_title));
        mobileEt = findViewById(R.id.mobile_et);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        loginBtn = findViewById(R.id.login_btn);
        loginByPasswordTv = findViewById(R.id.login_by_password_tv);
        validatePrivacyAgreement = findViewById(R.id.validate_privacy_agreement);
        weichatThirhLogin = findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = findViewById(R.id.weiboThirhLogin);
        loginBtn.setOnClickListener(LoginByValidateCodeActivity.this);
        loginByPasswordTv.setOnClickListener(LoginByValidateCodeActivity.this);
        validatePrivacyAgreement.setOnClickListener(LoginByValidateCodeActivity.this);

        tmModelManager = TMModelManager.getInstance(LoginByValidateCodeActivity.this);

        // Only the first tap in each second gets through, so a double tap sends one request.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
        RxView.clicks(weichatThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdTMLoginUtil(Wechat.NAME);
                    }
                });
        RxView.clicks(qqThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdTMLoginUtil(QQ.NAME);
                    }
                });
        RxView.clicks(weiboThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdTMLoginUtil(SinaWeibo.NAME);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            loginByValidateCode();
        } else if (id == R.id.login_by_password_tv) {
            startActivity(new Intent(LoginByValidateCodeActivity.this, LoginByPassWordActivity.class));
        } else if (id == R.id.validate_privacy_agreement) {
            // type "1" is the privacy policy
            startActivity(new Intent(LoginByValidateCodeActivity.this, PcMianzheshenminActivity.class).putExtra("type", "1"));
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 发送验证码
     */
    private void getValidateCode() {
        String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            JsonObject param = new JsonObject();
            param.addProperty("mobile", mobile);
            param.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            tmModelManager.getValidateCode(param.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onNext(Object tag, int id, String note, TMValidateCode tmValidateCode) {
                    if (tmValidateCode.getCode() == 200) {
                        try {
                            // No further code while the countdown runs.
                            RxView.enabled(validateCodeBtn).accept(Boolean.valueOf(false));
                        } catch (Exception e) {

                        }

                        TMCountDown.interval(1, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long number) throws Exception {
                                // The label shows the seconds left; at zero the button is unlocked
                                // and the timer stops.
                                if (MAX_COUNT_TIME - number <= 0) {
                                    RxView.enabled(validateCodeBtn).accept(Boolean.valueOf(true));
                                    RxTextView.text(validateCodeBtn).accept("验证码");
                                    TMCountDown.cancel();
                                } else {
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - number));
                                }
                            }
                        });
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }

                @Override
                public void onError(Object tag, Throwable throwable) {
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void loginByValidateCode() {
        String mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject param = new JsonObject();
            param.addProperty("mobile", mobile);
            param.addProperty("code", validateCode);
            param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());
            // The model saves the returned user (with its token) before calling back.
            tmModelManager.login(param.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int code, String msg, TMUser tmUser) {
                    if (code == 200) {
                        // The event refreshes the user center and closes this screen.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(LoginByValidateCodeActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Toast.makeText(LoginByValidateCodeActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 第三方登陆
     *
     * @param platformName 平台名
     */
    private void thirdTMLoginUtil(String platformName) {
        TMLoginUtil.Login(platformName,
                LoginByValidateCodeActivity.this,
                new TMLoginUtil.onLoginListener() {
                    @Override
                    public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
                        // Handed to the main thread through the Handler.
                        thirdhashMap = hashMap;
                        Message message = new Message();
                        message.what = 0;
                        thirdMHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform) {
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
            }
        }
    };

    /**
     * Sends the third-party profile to the server's thirdLogin endpoint and, on success, saves the
     * returned user with its token.
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        JsonObject param = new JsonObject();
        param.addProperty("uid", (String) hashMap.get("uid"));
        param.addProperty("type", (Integer) hashMap.get("type"));
        param.addProperty("member_nickname", (String) hashMap.get("member_name"));
        param.addProperty("head_pic", (String) hashMap.get("head_pic"));
        param.addProperty("sex", (Integer) hashMap.get("sex"));
        param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());

        TMUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this).thirdLogin(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject data = gson.fromJson(response, JsonObject.class);
                if (data != null && data.has("code")) {
                    int code = data.get("code").getAsInt();
                    if (200 == code) {
                        if (data.has("data")) {
                            JsonObject dataObject = data.getAsJsonObject("data");
                            if (dataObject != null && dataObject.has("member_info")) {
                                TMUser tmUser = gson.fromJson(dataObject.getAsJsonObject("member_info").toString(), TMUser.class);
                                if (dataObject.has("token") && tmUser != null) {
                                    tmUser.setToken(dataObject.get("token").getAsString());
                                    TMSharedPUtil.saveTMUser(LoginByValidateCodeActivity.this, tmUser);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    finish();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, data.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginByValidateCodeActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(LoginByValidateCodeActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(LoginByValidateCodeActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * A login made here or on the password screen closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        loginBtn.setBackground(createCommonButton(themeColor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(LoginByValidateCodeActivity.this)) {
            EventBus.getDefault().unregister(LoginByValidateCodeActivity.this);
        }
    }

}
