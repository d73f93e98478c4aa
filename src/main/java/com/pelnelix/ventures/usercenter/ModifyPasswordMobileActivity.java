/*
 * Lets a member with a bound mobile number set a new password in two steps. The code button sends
 * the stored mobile with state TYPE_PASSWORD to getValidateCode; on a 200 reply the button is
 * disabled and a one-second countdown from MAX_COUNT_TIME relabels it until it reaches zero. The
 * confirm button then sends member_code, mobile, the typed code, the new password and the
 * configured site code to updatePassword. Both buttons are wired through RxView with a one-second
 * throttle, while the back button goes through onClick. The countdown lives in TMCountDown and is
 * cancelled when it ends and when the screen is destroyed.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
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
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets a new password: an SMS code is sent to the member's mobile number, then the code and the
 * new password go to updatePassword.
 */
public class ModifyPasswordMobileActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView mobileTv;
    private EditText validateCodeEt;
    private Button validateCodeBtn;
    private EditText passwordEt;
    private Button confirmBtn;

    /**
     * Length of the resend countdown in one-second ticks.
     */
    private static long MAX_COUNT_TIME = 60;
    /**
     * Request entry point, fetched once in onCreate and used for both the code request and the
     * password request.
     */
    private TMModelManager tmModelManager;
    /**
     * Stored user read in onCreate; its mobile is both shown masked and sent, so the SMS goes to
     * the number on record rather than to typed input.
     */
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_mobile);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_modify_password_title));
        tmUser = TMSharedPUtil.getTMUser(this);
        tmModelManager = TMModelManager.getInstance(this);
        mobileTv = findViewById(R.id.mobile_tv);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        passwordEt = findViewById(R.id.password_et);
        confirmBtn = findViewById(R.id.modify_password_btn);

        String mobile = tmUser.getMobile();
        // Shown as in the profile: +86 138****5678
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            mobileTv.setText("+86 " + mobile.substring(0, 3) + "****" + mobile.substring(7));
        } else {
            // A number that is not 11 characters long is shown unmasked, and a missing one shows
            // the not-bound text, which getValidateCode also uses to refuse sending.
            mobileTv.setText(TextUtils.isEmpty(mobile) ? getString(R.string.uc_mobile_not_bound) : mobile);
        }

        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap asks for only one SMS.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
        RxView.clicks(confirmBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        updatePassword();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; the code and confirm buttons are handled by the
        // RxView subscriptions in onCreate.
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 发送验证码到会员的手机号
     */
    private void getValidateCode() {
        // Without a stored mobile no request is made, since there is no number to send the code
        // to.
        if (TextUtils.isEmpty(tmUser.getMobile())) {
            Toast.makeText(this, getString(R.string.uc_mobile_not_bound), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("mobile", tmUser.getMobile());
        param.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_PASSWORD);
        tmModelManager.getValidateCode(param.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int id, String note, TMValidateCode tmValidateCode) {
                // The body's own code decides; any code other than 200 shows the server's message
                // and leaves the button usable.
                if (tmValidateCode.getCode() == 200) {
                    try {
                        // Disabled until the countdown ends so no second SMS is asked for
                        // meanwhile; an exception from this call is ignored and the countdown
                        // still starts.
                        RxView.enabled(validateCodeBtn).accept(false);
                    } catch (Exception e) {

                    }
                    TMCountDown.interval(1, new TMCountDown.IRxNext() {
                        @Override
                        public void doNext(long number) throws Exception {
                            // Remaining seconds are MAX_COUNT_TIME minus the tick number: at tick
                            // 15 the label shows 45, and at tick 60 the remainder is 0, so the
                            // button is re-enabled, relabelled and the countdown stopped.
                            if (MAX_COUNT_TIME - number <= 0) {
                                RxView.enabled(validateCodeBtn).accept(true);
                                RxTextView.text(validateCodeBtn).accept("验证码");
                                TMCountDown.cancel();
                            } else {
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - number));
                            }
                        }
                    });
                } else {
                    Toast.makeText(ModifyPasswordMobileActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {

            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                Toast.makeText(ModifyPasswordMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updatePassword() {
        // Neither field is trimmed, so spaces typed here are sent as they are.
        String validateCode = validateCodeEt.getText().toString();
        String password = passwordEt.getText().toString();
        // The checks run in order, so only the first missing field is reported and nothing is sent
        // until both are filled.
        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.uc_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject param = new JsonObject();
            param.addProperty("member_code", tmUser.getMember_code());
            param.addProperty("mobile", tmUser.getMobile());
            param.addProperty("code", validateCode);
            param.addProperty("password", password);
            // Unlike the nickname screen, site_code comes from the stored base config, not from
            // the user record.
            param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            tmModelManager.updatePassword(param.toString(), new RxResultCallback<TMResponse>() {
                @Override
                public void onNext(Object flag, int code, String msg, TMResponse tmResponse) {
                    if (tmResponse.getCode() == 200) {
                        Toast.makeText(ModifyPasswordMobileActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (tmResponse.getCode() == 501) {
                        Toast.makeText(ModifyPasswordMobileActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(ModifyPasswordMobileActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(ModifyPasswordMobileActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(ModifyPasswordMobileActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object flag, Throwable e) {
                    Toast.makeText(ModifyPasswordMobileActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object flag, Throwable e) {
                }
            });
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        confirmBtn.setBackground(createCommonButton(themeColor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown so its ticks no longer relabel validateCodeBtn after the
        // screen is gone.
        TMCountDown.cancel();
    }
}
