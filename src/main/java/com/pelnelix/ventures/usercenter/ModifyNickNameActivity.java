/*
 * Lets the logged-in member rename themselves: the stored user fills the field, and a non-blank
 * trimmed name is sent with the member and site codes to updateMember. Only a response code of 200
 * writes the name into the stored user, saves it, posts ModifyMemberSuccessEvent so other screens
 * re-read it, and closes the screen; other codes and failures just show a toast and keep the
 * screen open.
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
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Changes the member's nickname on a screen of its own (the profile screen edits it in a dialog).
 */
public class ModifyNickNameActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText nickNameEt;
    private Button confirmBtn;
    /**
     * Copy of the stored user read once in onCreate; its member_code and site_code go into the
     * request, and it is written back on success.
     */
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_modify_nick_name_title));
        tmUser = TMSharedPUtil.getTMUser(this);
        nickNameEt = findViewById(R.id.nick_name_et);
        confirmBtn = findViewById(R.id.modify_nick_name_btn);
        // An empty or null stored nickname leaves the field empty.
        nickNameEt.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modify_nick_name_btn) {
            // Trimming makes a name of only spaces count as empty, so it is rejected below; for
            // example "  Tom " is sent as "Tom".
            modifyNickName(nickNameEt.getText().toString().trim());
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    private void modifyNickName(final String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, getString(R.string.common_nick_name_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", tmUser.getMember_code());
        jsonObject.addProperty("site_code", tmUser.getSite_code());
        jsonObject.addProperty("member_nickname", nickName);
        TMModelManager.getInstance(this).updateMember(jsonObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object flag, int code, String msg, TMResponse tmResponse) {
                // Success is judged by the code inside the parsed body, not by the code argument
                // of onNext.
                if (tmResponse.getCode() == 200) {
                    tmUser.setMember_nickname(nickName);
                    // Saved before the event is posted, so subscribers that re-read the stored
                    // user already get the new name.
                    TMSharedPUtil.saveTMUser(ModifyNickNameActivity.this, tmUser);
                    Toast.makeText(ModifyNickNameActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    finish();
                } else {
                    Toast.makeText(ModifyNickNameActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object flag, Throwable e) {
                // Failures reported through onError show a fixed failure text, since there is no
                // server message to show.
                Toast.makeText(ModifyNickNameActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object flag, Throwable e) {
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            // Day mode paints the header in the theme colour; any other mode uses the fixed night
            // colour.
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        confirmBtn.setBackground(createCommonButton(themeColor));
    }
}
