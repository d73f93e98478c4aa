/*
 * Lets a signed-in user bind a mobile number, and also offers third-party sign-in through WeChat,
 * QQ and Weibo. For binding, the user requests an SMS code, which starts a button countdown, and
 * then submits the number, the code and the stored member code to changeMobile. On success the
 * stored user is updated, a ModifyMemberSuccessEvent is posted and the screen closes. A
 * third-party sign-in result is passed through a Handler to sendThirdLogin, which saves the
 * returned user and token before closing. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, which also cancels the shared TMCountDown.
 */
package com.pelnelix.ventures.usercenter.view;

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
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.util.TMLoginUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.LoginByPassWordActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the login button, the password-login link and the agreement link through
 * onClick; the code button and platform icons go through RxView streams instead.
 */
public class BindingMobileActivity extends UCBaseActivity implements View.OnClickListener {

    protected EditText mobileEt;
    protected EditText validateCodeEt;
    private Button validateCodeBtn;
    protected Button loginBtn;
    private TextView loginByPasswordTv;
    private TextView validatePrivacyAgreement;
    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;

    /**
     * Length of the resend countdown; the button label shows MAX_COUNT_TIME minus the tick number
     * until the difference reaches zero.
     */
    private static long MAX_COUNT_TIME = 60;
    protected TMModelManager tmModelManager;
    private String mobile;
    /**
     * Hand-off slot: the platform login callback writes the result map here, and the handler reads
     * it back when message 0 arrives.
     */
    private HashMap<String, Object> thirdhashMap;
    /**
     * Stored user loaded in onCreate; its member code is sent with the bind request, so it must be
     * non-null before the login button is used.
     */
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        // Loaded before initView so that every click handler sees the cached user.
        tmUser = TMSharedPUtil.getTMUser(this);
        // The guard avoids a second register call, because EventBus throws if the same subscriber
        // registers twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(BindingMobileActivity.this);
        }
        initView();
    }

    private void initView() {
        mobileEt = findViewById(R.id.mobile_et);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        loginBtn = findViewById(R.id.login_btn);
        loginByPasswordTv = findViewById(R.id.login_by_password_tv);
        validatePrivacyAgreement = findViewById(R.id.validate_privacy_agreement);
        weichatThirhLogin = findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = findViewById(R.id.weiboThirhLogin);
        loginBtn.setOnClickListener(BindingMobileActivity.this);
        loginByPasswordTv.setOnClickListener(BindingMobileActivity.this);
        validatePrivacyAgreement.setOnClickListener(BindingMobileActivity.this);

        // Used only to request the SMS validation code; the bind and third-party requests use
        // their own model singletons.
        tmModelManager = TMModelManager.getInstance(BindingMobileActivity.this);

        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap sends a single code request.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
        // Each platform icon is throttled the same way and passes that platform's SDK name to
        // thirdTMLoginUtil.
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
        // Dispatches on the clicked view's id; an id that matches no branch is ignored.
        int id = v.getId();
        if (id == R.id.login_btn) {
            loginByValidateCode();
        } else if (id == R.id.login_by_password_tv) {
            startActivity(new Intent(BindingMobileActivity.this, LoginByPassWordActivity.class));
        } else if (id == R.id.validate_privacy_agreement) {
            // The agreement screen receives the extra "type" = "1", and that screen decides what
            // it means.
            startActivity(new Intent(BindingMobileActivity.this, PcMianzheshenminActivity.class).putExtra("type", "1"));
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 发送验证码
     */
    private void getValidateCode() {
        // This local copy shadows the mobile field; only loginByValidateCode writes the field.
        String mobile = mobileEt.getText().toString();
        // The number is checked first for emptiness and then for format, and a request is sent
        // only when both checks pass.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            JsonObject param = new JsonObject();
            param.addProperty("mobile", mobile);
            // The state marks the code as a login-type code, using the user-center constant.
            param.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            tmModelManager.getValidateCode(param.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onNext(Object tag, int id, String note, TMValidateCode tmValidateCode) {
                    // Only response code 200 disables the button and starts the countdown; any
                    // other code shows the server's message and leaves the button enabled.
                    if (tmValidateCode.getCode() == 200) {
                        try {
                            // RxView.enabled returns a Consumer whose accept may throw a checked
                            // Exception; any failure is swallowed, so the countdown still starts.
                            RxView.enabled(validateCodeBtn).accept(false);
                        } catch (Exception e) {

                        }

                        // Each tick receives a growing number; for example, at number 15 the label
                        // reads 60 - 15 = 45, and once number reaches 60 the difference is 0, so
                        // the button is re-enabled, its text reset and the timer cancelled.
                        TMCountDown.interval(1, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long number) throws Exception {
                                if (MAX_COUNT_TIME - number <= 0) {
                                    // 验证码按钮恢复可用
                                    RxView.enabled(validateCodeBtn).accept(true);
                                    // 还原验证码按钮文字
                                    RxTextView.text(validateCodeBtn).accept("验证码");
                                    // 取消计时
                                    TMCountDown.cancel();
                                } else {
                                    // Fills the count-down string resource with the remaining
                                    // count.
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - number));
                                }
                            }
                        });
                    } else {
                        Toast.makeText(BindingMobileActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                // A cancelled request does nothing; the button was never disabled, so the user can
                // tap again.
                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }

                @Override
                public void onError(Object tag, Throwable throwable) {
                    // A failed request shows a toast; the button stays enabled, so the user can
                    // retry at once.
                    Toast.makeText(BindingMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Validates the number and code in order, then sends the bind request; the response decides
     * whether the screen closes, restarts sign-in or only shows a message.
     */
    protected void loginByValidateCode() {

        Log.d("loginByValidateCode", "loginByValidateCode");
        // Stored in the field because the asynchronous onNext later writes this number into the
        // cached user.
        mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject param = new JsonObject();
            param.addProperty("mobile", mobile);
            // The site code comes from the stored base config, as it does in the third-party
            // request.
            param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(BindingMobileActivity.this).getSiteCode());
            param.addProperty("code", validateCode);
            // The member code ties the new number to the signed-in account.
            param.addProperty("member_code", tmUser.getMember_code());
            TMLoginedUserAjaxModelImpl.getInstance(BindingMobileActivity.this)
                    .changeMobile(param.toString(), new RxStringCallback() {
                        @Override
                        public void onNext(Object tag, String response) {
                            Log.d(TAG, "onNext: " + response);
                            // Gson returns null for an empty response, which the null check below
                            // turns into the network-error toast.
                            JsonObject data = new Gson().fromJson(response, JsonObject.class);
                            if (data != null && data.has("code")) {
                                int code = data.get("code").getAsInt();
                                if (200 == code) {
                                    // The cached user is updated and persisted before the event is
                                    // posted, so subscribers that reload the user see the new
                                    // number; this activity is itself subscribed, so
                                    // showMemberInfo also finishes it.
                                    tmUser.setMobile(mobile);
                                    TMSharedPUtil.saveTMUser(BindingMobileActivity.this, tmUser);
                                    Toast.makeText(BindingMobileActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    finish();
                                } else if (501 == code) {
                                    Toast.makeText(BindingMobileActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                                    TMSharedPUtil.clearTMUser(BindingMobileActivity.this);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    startActivity(new Intent(BindingMobileActivity.this, UserCenterActivity.class));
                                } else {
                                    // Any other code shows the server-supplied msg text.
                                    Toast.makeText(BindingMobileActivity.this, data.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(BindingMobileActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCancel(Object tag, Throwable t) {
                            Toast.makeText(BindingMobileActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(Object tag, Throwable t) {
                            Toast.makeText(BindingMobileActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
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
        // Starts the SDK login for the named platform; the listener reports the result, and errors
        // and cancels are ignored.
        TMLoginUtil.Login(platformName,
                BindingMobileActivity.this,
                new TMLoginUtil.onLoginListener() {
                    @Override
                    public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
                        // The map is kept in the field rather than in the message, so the handler
                        // always reads the latest login result.
                        thirdhashMap = hashMap;
                        Message message = new Message();
                        message.what = 0;
                        // Posting the message moves the server call from the SDK callback onto the
                        // handler's looper thread.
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

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled; other message codes are ignored.
            switch (msg.what) {
                case 0:
                    sendThirdLogin(thirdhashMap);
                    break;
            }
        }
    };

    private void sendThirdLogin(HashMap<String, Object> hashMap) {
        // 第三方登陆
        JsonObject param = new JsonObject();
        // The casts need the map values to have exactly these types; a value of any other type
        // throws ClassCastException before any request is made.
        param.addProperty("uid", (String) hashMap.get("uid"));
        param.addProperty("type", (Integer) hashMap.get("type"));
        // The nickname is read from the map's "member_name" key.
        param.addProperty("member_nickname", (String) hashMap.get("member_name"));
        param.addProperty("head_pic", (String) hashMap.get("head_pic"));
        param.addProperty("sex", (Integer) hashMap.get("sex"));
        param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(BindingMobileActivity.this).getSiteCode());

        // Sends the third-party profile to the server, which returns the member record and token.
        TMUserAjaxModelImpl.getInstance(BindingMobileActivity.this).thirdLogin(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext");
                Gson gson = new Gson();
                JsonObject data = gson.fromJson(response, JsonObject.class);
                if (data != null && data.has("code")) {
                    int code = data.get("code").getAsInt();
                    // On code 200 the user is saved only when data, data.member_info and
                    // data.token are all present; otherwise nothing happens and the screen stays
                    // open.
                    if (200 == code) {
                        if (data.has("data")) {
                            // 解析用户
                            JsonObject dataObject = data.getAsJsonObject("data");
                            if (dataObject != null && dataObject.has("member_info")) {
                                // Gson maps the member_info JSON onto TMUser fields.
                                TMUser tmUser = gson.fromJson(dataObject.getAsJsonObject("member_info").toString(), TMUser.class);
                                if (dataObject.has("token") && tmUser != null) {
                                    tmUser.setToken(dataObject.get("token").getAsString());
                                    TMSharedPUtil.saveTMUser(BindingMobileActivity.this, tmUser);
                                    // Calls the event handler directly with null; it ignores its
                                    // argument and closes the screen.
                                    showMemberInfo(null);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(BindingMobileActivity.this, data.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindingMobileActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(BindingMobileActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(BindingMobileActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Runs on the main thread for any ModifyMemberSuccessEvent, including the ones this screen
     * posts after a bind or an expired session, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // The header is looked up by id and null-checked, so a layout without it keeps its own
        // background.
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if(baseHeaderRl != null) {
            // The day theme uses the theme colour; every other mode uses the night header colour
            // resource.
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        // The login button gets a background built from the same theme colour.
        loginBtn.setBackground(createCommonButton(themeColor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops ticks from updating the button after the activity is
        // gone, and unregistering stops further event delivery.
        TMCountDown.cancel();
        if(EventBus.getDefault().isRegistered(BindingMobileActivity.this)) {
            EventBus.getDefault().unregister(BindingMobileActivity.this);
        }
    }

}
