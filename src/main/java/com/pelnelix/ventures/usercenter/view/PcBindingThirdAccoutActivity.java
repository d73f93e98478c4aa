/*
 * Lets the signed-in user link or unlink Weibo, WeChat and QQ accounts with three switches, and
 * shows the bonus points a first link earns. Turning a switch on runs the platform login through
 * TMLoginUtil, hands the result to the main thread through thirdMHandler, and sends it to
 * bindOtherLoginInfo. Turning a switch off calls cancelBindInfo instead. A 200 reply to either
 * request leads to getMemberInfoCommon, which stores the fresh user and calls refreshMessage;
 * refreshMessage then redraws the switches and point rows from tmUser and MemberInfo. The
 * autoChange flag stops those redraws from being taken as user toggles, and a 501 reply clears the
 * stored user and opens UserCenterActivity.
 */
package com.pelnelix.ventures.usercenter.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.util.TMLoginUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PcBindingThirdAccoutActivity extends UCBaseActivity {
    private SwitchCompat weibo_switch, wechat_switch, qq_switch;
    /**
     * Bound state for each platform, read from tmUser in refreshMessage. showMemberInfo pushes
     * these values into the switches and uses them to decide whether the point rows show.
     */
    private Boolean weibo_switch_bind = false, wechat_switch_bind = false, qq_switch_bind = false;
    private TMUser tmUser;
    /**
     * Points a first bind would earn on each platform. showMemberInfo sets each one to the
     * configured value when its point row is visible and to 0 otherwise. A switch listener copies
     * its platform's value into point before it starts the bind or unbind.
     */
    private int weibo_point = 0, wechat_point = 0, qq_point = 0, point = 0;
    /**
     * Login result passed from the onComplete callback to thirdMHandler. It is written just before
     * the message is sent and read when the message is handled.
     */
    private HashMap<String, Object> thirdhashMap;
    /**
     * True only while showMemberInfo sets the switches itself. setChecked fires the change
     * listeners, so without this flag each redraw would start a new bind or unbind request.
     */
    private boolean autoChange = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_bind_third_accout);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("社交账号绑定");
        // Read once here. Afterwards only getMemberInfoCommon replaces it, after saving the fresh
        // copy.
        tmUser = TMSharedPUtil.getTMUser(this);
        weibo_switch = findViewById(R.id.weibo_switch);
        wechat_switch = findViewById(R.id.wechat_switch);
        qq_switch = findViewById(R.id.qq_switch);
        // Runs before the listeners are attached, so setting the initial switch states cannot
        // trigger a request.
        refreshMessage();

        weibo_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = weibo_point;
                    // 3, 2 and 1 are the type codes cancelBindInfo sends for Weibo, WeChat and QQ.
                    // A bind takes its type from the login result instead.
                    thirdTMLoginUtil(SinaWeibo.NAME, isChecked, 3);//新浪
                }

            }
        });

        wechat_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = wechat_point;
                    thirdTMLoginUtil(Wechat.NAME, isChecked, 2);//微信
                }

            }
        });

        qq_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = qq_point;
                    thirdTMLoginUtil(QQ.NAME, isChecked, 1);//QQ
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rl:
                finish();
                break;
        }
    }

    /**
     * A non-empty wb, wx or qq value on the stored user means that platform is bound; each flag
     * follows the current user, so an unbind turns it off again.
     */
    private void refreshMessage() {//刷新绑定状态
        weibo_switch_bind = !TextUtils.isEmpty(tmUser.getWb());
        wechat_switch_bind = !TextUtils.isEmpty(tmUser.getWx());
        qq_switch_bind = !TextUtils.isEmpty(tmUser.getQq());
        showMemberInfo();
    }

    /**
     * 显示绑定选中状态与积分情况
     */
    public void showMemberInfo() {
        // Set before any setChecked call so the listeners ignore these programmatic changes.
        autoChange = true;
        //社交账号绑定选中状态
        weibo_switch.setChecked(weibo_switch_bind);
        wechat_switch.setChecked(wechat_switch_bind);
        qq_switch.setChecked(qq_switch_bind);
        //个人会员信息
        MemberInfo memberInfo = MemberInfo.getInstance();
        //积分
        PointConfig pointConfig = memberInfo.getPointConfig();
        //未绑定且从未完善过该信息时，显示绑定可得积分
        if (!weibo_switch_bind && memberInfo.getWbEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getWb() > 0) {
            findViewById(R.id.weibo_point_ll).setVisibility(View.VISIBLE);
            weibo_point = pointConfig.getWb();
            TextView weiboPointTv = (TextView) findViewById(R.id.weibo_point);
            weiboPointTv.setText("+" + pointConfig.getWb());
        } else {
            findViewById(R.id.weibo_point_ll).setVisibility(View.GONE);
            weibo_point = 0;
        }
        if (!wechat_switch_bind && memberInfo.getWxEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getWx() > 0) {
            findViewById(R.id.wechat_point_ll).setVisibility(View.VISIBLE);
            TextView wechatPointTv = (TextView) findViewById(R.id.wechat_point);
            wechatPointTv.setText("+" + pointConfig.getWx());
            wechat_point = pointConfig.getWx();
        } else {
            findViewById(R.id.wechat_point_ll).setVisibility(View.GONE);
            wechat_point = 0;
        }
        if (!qq_switch_bind && memberInfo.getQqEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getQq() > 0) {
            findViewById(R.id.qq_point_ll).setVisibility(View.VISIBLE);
            TextView qqPointTv = (TextView) findViewById(R.id.qq_point);
            qqPointTv.setText("+" + pointConfig.getQq());
            qq_point = pointConfig.getQq();
        } else {
            findViewById(R.id.qq_point_ll).setVisibility(View.GONE);
            qq_point = 0;
        }
        // From here on, switch changes come from the user again and go to thirdTMLoginUtil.
        autoChange = false;
    }

    /**
     * 社交账号绑定
     */

    private void thirdTMLoginUtil(String platformName, Boolean bind, int apitype) {

        // A switch turned on starts the platform login. A switch turned off sends an unbind for
        // apitype at once, without logging in to the platform.
        if (true == bind) {//开启，登录绑定
            TMLoginUtil.Login(platformName, this, new TMLoginUtil.onLoginListener() {
                @Override
                public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
                    thirdhashMap = hashMap;
                    // Posting to thirdMHandler makes bindThirdLogin run on the looper the handler
                    // was built on, the main thread, whatever thread delivers this callback.
                    Message message = new Message();
                    message.what = 0;
                    thirdMHandler.sendMessage(message);
                }

                @Override
                public void onError(Platform platform, Throwable throwable) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                    // Redraws from the unchanged tmUser. This turns the switch the user just
                    // switched on back off, and because autoChange is set during the redraw, no
                    // new request is fired.
                    refreshMessage();
                }

                @Override
                public void onCancel(Platform platform) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                    refreshMessage();
                }
            });
        } else {//关闭
            cancelBindInfo(apitype);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindThirdLogin(thirdhashMap);
                    break;
                default:
                    break;
            }
        }
    };

    //把第三方登录信息绑定到当前账号
    private void bindThirdLogin(HashMap<String, Object> hashMap) {
        // The uid, type, nickname, avatar and sex come from the login result. member_code and
        // site_code tie the link to the current account and site. The casts expect type and sex as
        // Integer and the other values as String in the map.
        JsonObject json = new JsonObject();
        json.addProperty("uid", (String) hashMap.get("uid"));
        json.addProperty("type", (Integer) hashMap.get("type"));
        json.addProperty("member_nickname", (String) hashMap.get("member_name"));
        json.addProperty("head_pic", (String) hashMap.get("head_pic"));
        json.addProperty("sex", (Integer) hashMap.get("sex"));
        json.addProperty("member_code", tmUser.getMember_code());
        json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModelImpl.getInstance(this).bindOtherLoginInfo(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);
                // A reply that does not parse to an object, or that lacks a code, gets only a
                // toast.
                if (json == null || !json.has("code")) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                } else {
                    int code = json.get("code").getAsInt();
                    // 200 means the server accepted the link. The switches are then redrawn from a
                    // fresh member fetch, not from local state.
                    if (200 == code) {
                        getMemberInfoCommon();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, json.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        // Any other code shows the server's msg and resets the switches from
                        // tmUser.
                        refreshMessage();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    //使用固定测试数据绑定
    private void bindTestThirdLogin(int type) {
        // Sends the same request as bindThirdLogin and handles the reply the same way, except for
        // two differences. It uses a fixed uid, nickname, avatar and sex together with the
        // caller's type. On any other code it shows msg without redrawing the switches.
        JsonObject json = new JsonObject();
        json.addProperty("uid", "4131654545");
        json.addProperty("type", type);
        json.addProperty("member_nickname", "霸气我");
        json.addProperty("head_pic", "http://www.vendor.example/public/images/logo.png");
        json.addProperty("sex", 1);
        json.addProperty("member_code", tmUser.getMember_code());
        json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModelImpl.getInstance(this).bindOtherLoginInfo(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);
                if (json == null || !json.has("code")) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                } else {
                    int code = json.get("code").getAsInt();
                    if (200 == code) {
                        getMemberInfoCommon();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, json.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*获取完整个人会员信息*/
    public void getMemberInfoCommon() {
        // Fetches the full member record for the current member_code. bindThirdLogin and
        // cancelBindInfo call it after a 200 reply, so the switches follow what the server holds.
        TMLoginedUserAjaxModelImpl.getInstance(this).getMemberInfoCommon(tmUser.getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);
                if (json == null || !json.has("code")) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                } else {
                    int code = json.get("code").getAsInt();
                    if (200 == code) {
                        // A 200 reply with no data object, or a null one, returns here silently
                        // and leaves tmUser and the switches as they were.
                        if (!json.has("data"))
                            return;

                        JsonObject data = json.getAsJsonObject("data");
                        if (data == null)
                            return;
                        // create_time is dropped before parsing and the old value is copied back
                        // below. The token is also carried over from the previous user, so both
                        // fields stay those of the stored session.
                        data.remove("create_time");
                        // This local tmUser takes over the field once saved, so refreshMessage
                        // redraws the new bindings.
                        TMUser tmUser = gson.fromJson(data.toString(), TMUser.class);
                        tmUser.setToken(PcBindingThirdAccoutActivity.this.tmUser.getToken());
                        tmUser.setCreate_time(PcBindingThirdAccoutActivity.this.tmUser.getCreate_time());
                        TMSharedPUtil.saveTMUser(PcBindingThirdAccoutActivity.this, tmUser);
                        PcBindingThirdAccoutActivity.this.tmUser = tmUser;

                        // Posted after the save, so the stored user already holds the new bindings
                        // when subscribers are notified.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());

                        Toast.makeText(PcBindingThirdAccoutActivity.this, "成功", Toast.LENGTH_LONG).show();
                        refreshMessage();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, json.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        refreshMessage();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Log.d(TAG, "onError: " + tag + t);
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*取消绑定*/
    public void cancelBindInfo(int type) {
        // The unbind needs only the platform type plus member_code and site_code. No login to the
        // platform takes place.
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("member_code", tmUser.getMember_code());
        json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModelImpl.getInstance(this).cancelBindInfo(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);
                if (json == null || !json.has("code")) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                } else {
                    int code = json.get("code").getAsInt();
                    if (200 == code) {
                        getMemberInfoCommon();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, json.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // The header is looked up by id and may be absent, hence the null check. Day mode uses
        // themeColor; any other mode uses the night header color.
        RelativeLayout headerRl = findViewById(R.id.base_header_rl);
        if (headerRl != null) {
                        headerRl.setBackgroundColor((TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
        // Tints all three switches, so the switch fields must already be set from the layout.
        setSwitchColor(weibo_switch);
        setSwitchColor(qq_switch);
        setSwitchColor(wechat_switch);

    }

    private void setSwitchColor(SwitchCompat switchCompat){
        // ColorStateList picks the first entry whose states match. The empty set matches every
        // state, so it must stay last. Checked thumbs get themeColor; all others get 0xFFF1F1F1.
        ColorStateList csl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked}, new int[] {}}, new int[] {themeColor, 0xFFF1F1F1}); //自动搜索对应状态的颜色值
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), csl); //设置“滑块”的颜色

        // The track color shifts the alpha byte by 0x4D using int arithmetic. An opaque color such
        // as 0xFF123456 is negative as an int, so 0x4D000000 is added and the sum wraps to
        // 0x4C123456: the same RGB at alpha 0x4C. A positive color above 0x4D000000 has 0x4D taken
        // off its alpha instead.
        int trackColor = themeColor;
        if (trackColor > 0x4D000000) {
            trackColor -= 0x4D000000;
        } else {
            trackColor += 0x4D000000;
        }

        // Unchecked tracks use 0x4D2F2F2F, a dark grey at the same 0x4D alpha.
        ColorStateList tcsl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked}, new int[] {}}, new int[] {trackColor, 0x4D2F2F2F}); //自动搜索对应状态的颜色值
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), tcsl); //设置“轨道”的颜色
    }

}
