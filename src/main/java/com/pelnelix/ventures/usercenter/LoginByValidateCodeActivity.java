package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.view.BindingMobileActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login with a mobile number and an SMS code, or with WeChat, QQ or Weibo: the SMS-code screen that
 * BindingMobileActivity binds a mobile with, logging in instead. A login here or on the password
 * screen posts ModifyMemberSuccessEvent, which refreshes the user centre and closes this screen.
 */
public class LoginByValidateCodeActivity extends BindingMobileActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.uc_login_title);
        loginBtn.setText(R.string.uc_login_button);
    }

    @Override
    protected void loginByValidateCode() {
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
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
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
     * The screen it extends calls this with null after a third-party login saved the user: here the
     * user centre is told too.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        if (modifyMemberSuccessEvent == null) {
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        }
        super.showMemberInfo(modifyMemberSuccessEvent);
    }
}
