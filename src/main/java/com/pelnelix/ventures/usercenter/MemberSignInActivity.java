/*
 * Signs the stored member in for the day. onCreate reads the member, draws the sign-in state
 * already cached in the MemberPointSign singleton, wires the button and asks the server for the
 * current state. Both requests parse the response as a JSON object and branch on its code: 200
 * stores the data in MemberPointSign and redraws, 501 is treated as an expired login, and any
 * other code toasts the message. A successful sign-in also updates the balance in MemberInfo,
 * shows a reward dialog and posts ModifyMemberSuccessEvent(true).
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Daily sign-in for points: shows today's sign-in state and the days signed in a row, and signs in.
 * Opened from the user center for a logged-in member.
 */
public class MemberSignInActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView signStatusTv;
    private Button signBtn;
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_in);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_sign_in_title));
        signStatusTv = findViewById(R.id.sign_status_tv);
        signBtn = findViewById(R.id.sign_btn);
        // The member is read once here, and both requests send its member code.
        tmUser = TMSharedPUtil.getTMUser(this);
        // Draws whatever state MemberPointSign already holds; the reply to requestMemberPointSign
        // below replaces it.
        refreshSignIn();
        // throttleFirst keeps one sign-in request per second of tapping.
        RxView.clicks(signBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        signIn();
                    }
                });
        requestMemberPointSign();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 获取签到状态
     */
    private void requestMemberPointSign() {
        TMLoginedUserAjaxModelImpl.getInstance(this).getMemberPointSign(tmUser.getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                // Gson returns null for an empty response, which falls to the error toast below.
                JsonObject message = new Gson().fromJson(response, JsonObject.class);
                if (message != null && message.has("code")) {
                    int code = message.get("code").getAsInt();
                    if (200 == code) {
                        // A 200 without an object under data leaves both the cached state and the
                        // screen as they were.
                        if (message.has("data") && message.get("data").isJsonObject()) {
                            MemberPointSign.getMemberPointSign().setMessage(message.getAsJsonObject("data"));
                            refreshSignIn();
                        }
                    } else if (501 == code) {
                        // 501 is the server's code for an expired login.
                        loginExpired();
                    } else {
                        Toast.makeText(MemberSignInActivity.this, message.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MemberSignInActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(MemberSignInActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled status request is dropped without a message.
            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    /**
     * 签到
     */
    private void signIn() {
        JsonObject param = new JsonObject();
        param.addProperty("member_code", tmUser.getMember_code());
        param.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModelImpl.getInstance(this).memberPointSign(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                JsonObject message = new Gson().fromJson(response, JsonObject.class);
                if (message != null && message.has("code")) {
                    int code = message.get("code").getAsInt();
                    // msg falls back to an empty string when it is missing or JSON null, so the
                    // toast and the dialog below always get a value.
                    String msg = message.has("msg") && !message.get("msg").isJsonNull() ? message.get("msg").getAsString() : "";
                    if (200 == code) {
                        // data: the new sign-in state (today_is_sign, sign_num), sign_point (the
                        // points this sign-in earned) and point (the member's new balance).
                        int signPoint = 0;
                        // Missing or null fields change nothing: sign_point stays 0 and the
                        // balance stays as it was. For example, data with sign_point 5 and point
                        // 120 stores the state, sets the balance to 120 and shows 5 in the dialog.
                        if (message.has("data") && message.get("data").isJsonObject()) {
                            JsonObject data = message.getAsJsonObject("data");
                            MemberPointSign.getMemberPointSign().setMessage(data);
                            if (data.has("sign_point") && !data.get("sign_point").isJsonNull()) {
                                signPoint = data.get("sign_point").getAsInt();
                            }
                            if (data.has("point") && !data.get("point").isJsonNull()) {
                                MemberInfo.getInstance().setPoint(data.get("point").getAsInt());
                            }
                        }
                        // Redraws from the state just stored; the button is disabled only if that
                        // state says today is signed.
                        refreshSignIn();
                        // The dialog text is the server's msg, or the default success text when
                        // msg is empty.
                        showRewardDialog(DIALOG_CHECK_PICTURE, signPoint, TextUtils.isEmpty(msg) ? getString(R.string.uc_sign_in_success) : msg, null);
                        // MemberInfo holds the new balance, so the user center refreshes its points
                        // without asking for the member info again.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                    } else if (501 == code) {
                        // Same handling as an expired login in the status request.
                        loginExpired();
                    } else {
                        Toast.makeText(MemberSignInActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MemberSignInActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(MemberSignInActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(MemberSignInActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the stored user, posts ModifyMemberSuccessEvent so listeners see the change, and
     * opens the user centre; this screen is not finished here.
     */
    private void loginExpired() {
        Toast.makeText(MemberSignInActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
        TMSharedPUtil.clearTMUser(MemberSignInActivity.this);
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        startActivity(new Intent(MemberSignInActivity.this, UserCenterActivity.class));
    }

    /**
     * Signed today: shows the streak count and disables the button. Otherwise it invites signing
     * in and enables the button.
     */
    private void refreshSignIn() {
        MemberPointSign memberPointSign = MemberPointSign.getMemberPointSign();
        if (memberPointSign.isTodayIsSign()) {
            signStatusTv.setText("已连续签到" + memberPointSign.getSignNum() + "天");
            signBtn.setText(getString(R.string.uc_sign_in_done));
            signBtn.setEnabled(false);
        } else {
            signStatusTv.setText("今天还没签到哦");
            signBtn.setText(getString(R.string.uc_sign_in_button));
            signBtn.setEnabled(true);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            // In day mode the header takes the theme colour, in night mode a fixed night colour.
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        // Reads signBtn, so the views must already be bound.
        signBtn.setBackground(createCommonButton(themeColor));
    }
}
