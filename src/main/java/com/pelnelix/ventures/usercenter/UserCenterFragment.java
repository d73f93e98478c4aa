/*
 * Builds the member center screen: it shows whether a member is stored as logged in, offers a
 * login screen plus WeChat, QQ and Weibo sign-in, and holds settings for push, night mode, font
 * size and cache. Setting changes go straight into TMSharedPUtil. The stored member record drives
 * what showMemberInfo displays, both when the view is built and whenever a
 * ModifyMemberSuccessEvent arrives through EventBus. Third-party sign-in runs TMLoginUtil, hands
 * its result map through a Handler to sendThirdLogin, and on a good server reply saves the member
 * and posts that same event, which refreshes this screen. Cache size is measured on a worker
 * thread and handed back through a second Handler.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.picasso.Picasso;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.util.TMLoginUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends TMFragment implements View.OnClickListener {

    private static final String TAG = "UserCenterFragment";

    /**
     * The Bundle may be null; onViewCreated then keeps the back button hidden.
     */
    public static Fragment newInstance(Bundle args) {
        UserCenterFragment instance = new UserCenterFragment();
        instance.setArguments(args);
        return instance;
    }


    private View mContentView;
    private RelativeLayout backRl;
    private Button loginBtn;
    private RelativeLayout personalDataRl;
    private RelativeLayout logoutRl;
    private TextView nickNameTv;
    private ImageView avatarIv;
    private RelativeLayout toolsRl;
    private RelativeLayout activityRl;
    private TextView fontSizeTv;
    private RelativeLayout fontSizeRl;
    private RelativeLayout clearCacheRl;
    private TextView cacheSizeTv;
    private TextView versionNameTv;
    private RelativeLayout aboutUsRl;
    private Switch pushSw;
    private Switch nightSw;
    private TextView aboutusrltext;
    private Button weichatThirhLogin;
    private Button qqThirhLogin;
    private Button weiboThirhLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    /**
     * Both colors are parsed from stored strings in onViewCreated and are used across the class to
     * choose between day and night styling.
     */
    private int themeColor;
    private int nightThemeColor;

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The guard matters because onViewCreated can run again for a new view while the fragment
        // lives on, and registering an already registered subscriber makes EventBus throw.
        // Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Color.parseColor throws IllegalArgumentException if a stored value is not a color string
        // it understands, such as "#RRGGBB".
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));

        // mContentView must be set before initTheme runs, since initTheme finds its views through
        // it.
        mContentView = contentView;

        TextView tv = (TextView) this.mContentView.findViewById(R.id.title_tv);
        tv.setText("会员中心");

        backRl = (RelativeLayout) this.mContentView.findViewById(R.id.back_rl);
        // INVISIBLE rather than GONE keeps the back button's space in the header, so the title
        // does not shift when the button is shown.
        backRl.setVisibility(View.INVISIBLE);
        Bundle args = getArguments();
        if (args != null && args.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON)) {
            backRl.setVisibility(View.VISIBLE);
        }

        loginBtn = (Button) this.mContentView.findViewById(R.id.login_btn);
        personalDataRl = (RelativeLayout) this.mContentView.findViewById(R.id.personal_data_rl);
        logoutRl = (RelativeLayout) this.mContentView.findViewById(R.id.logout_rl);
        nickNameTv = (TextView) this.mContentView.findViewById(R.id.nick_name_tv);
        avatarIv = (ImageView) this.mContentView.findViewById(R.id.avatar_iv);
        toolsRl = (RelativeLayout) this.mContentView.findViewById(R.id.tools_rl);
        activityRl = (RelativeLayout) this.mContentView.findViewById(R.id.activity_rl);
        fontSizeTv = (TextView) this.mContentView.findViewById(R.id.font_size_tv);
        fontSizeRl = (RelativeLayout) this.mContentView.findViewById(R.id.font_size_rl);
        clearCacheRl = (RelativeLayout) this.mContentView.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = (TextView) this.mContentView.findViewById(R.id.cache_size_tv);
        versionNameTv = (TextView) this.mContentView.findViewById(R.id.version_name_tv);
        aboutUsRl = (RelativeLayout) this.mContentView.findViewById(R.id.about_us_rl);
        aboutusrltext=(TextView) this.mContentView.findViewById(R.id.about_us_rl_text) ;
        pushSw = (Switch) this.mContentView.findViewById(R.id.push_sw);
        nightSw = (Switch) this.mContentView.findViewById(R.id.night_sw);

        weichatThirhLogin=(Button) this.mContentView.findViewById(R.id.weichatThirhLogin);
        qqThirhLogin=(Button) this.mContentView.findViewById(R.id.qqThirhLogin);
        weiboThirhLogin=(Button) this.mContentView.findViewById(R.id.weiboThirhLogin);

        // The order of this array must match the size mapping used here and in the picker: index 0
        // is 16, index 1 is 14 and index 2 is 18.
        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));
        this.loginBtn.setTextColor(themeColor);
        // This local shadows the fontSize list field, so the list is reached through this.fontSize
        // below. A stored size other than 16, 14 or 18 leaves the label with its layout text.
        int fontSize = TMSharedPUtil.getTMFontSize(getActivity());
        if (fontSize == 16) {
            fontSizeTv.setText(this.fontSize.get(0));
        } else if (fontSize == 14) {
            fontSizeTv.setText(this.fontSize.get(1));
        } else if (fontSize == 18) {
            fontSizeTv.setText(this.fontSize.get(2));
        }
        pushSw.setChecked(TMSharedPUtil.getTMPush(getActivity()));
        nightSw.setChecked(TMSharedPUtil.getTMNight(getActivity()));
        // Each toggle saves the push flag at once; nothing else is done with it here.
        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                TMSharedPUtil.saveTMPush(getActivity(), isCheck);
            }
        });
        nightSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                TMSharedPUtil.saveTMNight(getActivity(), isCheck);
                // The mode is flipped from its current value rather than set from isCheck, and the
                // saved flag and the live mode stay in step only when they matched beforehand.
                // onStart sets the mode again from the saved flag.
                TMThemeManager.setThemeMode(TMThemeManager.getThemeMode() == TMThemeManager
                        .ThemeMode.DAY ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            }
        });

        // Called directly with a null event so the header reflects the stored member as soon as
        // the view exists.
        showMemberInfo(null);

        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap cannot open two screens or run an action twice. The same pattern is used for every
        // clickable row below.
        RxView.clicks(this.loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                login();
            }
        });
        RxView.clicks(this.fontSizeRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                .mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                initFontSizePickerView();
            }
        });
        RxView.clicks(this.clearCacheRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                .mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                clearCache();
            }
        });
        RxView.clicks(this.logoutRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                .mainThread())
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                logout();
            }
        });
        RxView.clicks(this.backRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                .mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Only reachable when the back button was made visible by the SHOW_BACK_BUTTON
                // argument.
                getActivity().onBackPressed();
            }
        });
        RxView.clicks(this.aboutUsRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread
                ()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                aboutUs();
            }
        });

        // Each of these three buttons starts third-party sign-in with the platform's ShareSDK
        // name; the results all go through the same thirdhashMap field and thirdMHandler.
        RxView.clicks(this.weichatThirhLogin).throttleFirst(1,TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdTMLoginUtil(Wechat.NAME);
            }
        });
        RxView.clicks(this.qqThirhLogin).throttleFirst(1,TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdTMLoginUtil(QQ.NAME);
            }
        });
        RxView.clicks(this.weiboThirhLogin).throttleFirst(1,TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdTMLoginUtil(SinaWeibo.NAME);
            }
        });

        // Runs asynchronously; the cache label updates later through mHandler.
        showCacheSize();

        versionNameTv.setText(TMAndroid.getVersionName(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // isAdded guards against getActivity() being null when the saved night flag is read.
        if (isAdded()) {
            // The mode is set from the saved night flag before onThemeChanged runs, so any color
            // picked from getThemeMode matches the stored setting.
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ? TMThemeManager.ThemeMode
                    .NIGHT : TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();

        LinearLayout basicsLl = (LinearLayout) this.mContentView.findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = (RelativeLayout) this.mContentView.findViewById(R.id.base_header_rl);
        LinearLayout itemOneLl = (LinearLayout) this.mContentView.findViewById(R.id.item_one_ll);
        LinearLayout itemTwoLl = (LinearLayout) this.mContentView.findViewById(R.id.item_two_ll);
        LinearLayout itemThreeLl = (LinearLayout) this.mContentView.findViewById(R.id.item_three_ll);

        TextView line1Tv = (TextView) this.mContentView.findViewById(R.id.line1_tv);
        TextView line2Tv = (TextView) this.mContentView.findViewById(R.id.line2_tv);
        TextView line3Tv = (TextView) this.mContentView.findViewById(R.id.line3_tv);
        TextView line4Tv = (TextView) this.mContentView.findViewById(R.id.line4_tv);
        TextView line5Tv = (TextView) this.mContentView.findViewById(R.id.line5_tv);
        TextView line6Tv = (TextView) this.mContentView.findViewById(R.id.line6_tv);
        TextView line7Tv = (TextView) this.mContentView.findViewById(R.id.line7_tv);
        TextView line8Tv = (TextView) this.mContentView.findViewById(R.id.line8_tv);

        // getCurrentThemeRes maps a base color resource to the one for the current mode, and the
        // result is then resolved to a color value.
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.basics_bg_color)));
        itemOneLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.item_bg_color)));
        itemTwoLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.item_bg_color)));
        itemThreeLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.item_bg_color)));
        logoutRl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.item_bg_color)));
        // The member header row uses the stored theme colors instead of a resource, so it follows
        // the color the user saved.
        personalDataRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ?
                themeColor : nightThemeColor);

        line1Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line2Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line3Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line4Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line5Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line6Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line7Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));
        line8Tv.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R
                .color.line_color)));

        // In day mode the header gets a drawable background; in night mode it gets a flat night
        // color.
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            baseHeaderRl.setBackgroundResource(R.drawable.bg_header_common);
        } else {
            baseHeaderRl.setBackgroundColor(nightThemeColor);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Built once, on the first tap of the font size row, and reused after that.
     */
    private OptionsPickerView fontSizePickerView;
    private List<String> fontSize;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    /**
     * The last member record read from storage by showMemberInfo.
     */
    private TMUser tmUser;

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            logoutRl.setVisibility(View.VISIBLE);
            // Falls back to the mobile number when the member name is empty.
            nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? tmUser.getMobile() :
                    tmUser
                    .getMember_name());
            loginBtn.setVisibility(View.GONE);
            // Each call subscribes a click stream on the personal data row; in this branch a tap
            // opens the personal data screen.
            RxView.clicks(personalDataRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                    .mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    personalData();
                }
            });
            if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
                // A value starting with "http" is loaded as it stands; any other value is treated
                // as a path on the server, so "/upload/a.jpg" becomes TMServerConfig.BASE_URL
                // followed by "/upload/a.jpg". An empty value leaves the current avatar image in
                // place.
                if (tmUser.getHead_pic().startsWith("http")) {
                    Picasso.with(getActivity()).load(tmUser.getHead_pic()).into(avatarIv);
                } else {
                    Picasso.with(getActivity()).load(TMServerConfig.BASE_URL + tmUser.getHead_pic()).into
                            (avatarIv);
                }
            }
        } else {
            logoutRl.setVisibility(View.GONE);
            nickNameTv.setText(getString(R.string.common_not_login));
            loginBtn.setVisibility(View.VISIBLE);
            // In the logged-out branch the row gets a subscription whose consumer does nothing, so
            // a tap leads nowhere.
            RxView.clicks(personalDataRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers
                    .mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {

                }
            });
            avatarIv.setImageResource(R.drawable.uc_ic_setting_default_avatar);
        }
    }

    /**
     * 退出
     */
    private void logout() {
        // Clearing the stored member first lets showMemberInfo find no member and switch to the
        // logged-out layout.
        TMSharedPUtil.clearTMUser(getActivity());
        showMemberInfo(null);
    }

    /**
     * 登录
     */
    private void login() {
        startActivity(new Intent(getActivity(), LoginByValidateCodeActivity.class));
    }

    /**
     * 个人资料
     */
    private void personalData() {
        startActivity(new Intent(getActivity(), PersonalDataActivity.class));
    }

    /**
     * 关于我们
     */
    private void aboutUs() {
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    /**
     * 选择字号
     */

    private void initFontSizePickerView() {
        // The picker's colors are chosen from the theme mode at this first build and stay fixed
        // for later showings.
        if (fontSizePickerView == null) {
            fontSizePickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView
                    .OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int option1, int option2, int option3, View
                        v) {
                    // option1 is the index into the font size list, so the label text and the
                    // saved size come from the same index.
                    fontSizeTv.setText(fontSize.get(option1));

                    // Maps the index back to a point size: 0 gives 16, 1 gives 14, 2 gives 18, and
                    // any other index keeps the default of 16.
                    int fontSize = 16;
                    switch (option1) {
                        case 0:
                            fontSize = 16;
                            break;
                        case 1:
                            fontSize = 14;
                            break;
                        case 2:
                            fontSize = 18;
                            break;
                    }
                    TMSharedPUtil.saveTMFontSize(getActivity(), fontSize);
                }
            }).setSubmitText("确定").setCancelText("取消").setTitleText("设置字体").setSubCalSize(18).setTitleSize(20)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ?
                            themeColor :
                            nightThemeColor).setTitleColor(getResources().getColor(TMThemeManager
                    .getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color
                    .wheel_title_color : R.color.wheel_title_color_night)).setSubmitColor(TMThemeManager
                    .getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ?
                            themeColor : nightThemeColor).isCenterLabel(false).setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode
                            () == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color
                            .wheel_bg_color_night)).setTitleBgColor(getResources().getColor(TMThemeManager
                    .getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R
                    .color.wheel_bg_color_night)).build();
            // Only one column is given, so only option1 carries a choice.
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Clears the cache, then measures it again so the label shows the new total.
        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cacheSizeTv.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The size is measured off the main thread and posted back because views may only be changed
     * on the main thread.
     */
    private void showCacheSize() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception in measuring or posting is swallowed, and the label keeps its
                    // previous text.
                    String cacheSize = TMCacheManager.getTotalCacheSize(getActivity());
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = cacheSize;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    //第三方
    private void thirdTMLoginUtil(String platformName) {

        // Only onComplete acts; an error or a cancel from the platform ends the attempt with no
        // message to the user.
        TMLoginUtil.Login(platformName, getActivity(), new TMLoginUtil.onLoginListener() {
            @Override
            public void onError(Platform platform, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, HashMap<String, Object> stringObjectHashMap) {

                // The map is stored in the field before the message is sent, because thirdMHandler
                // reads it from there rather than from the message.
                thirdhashMap = stringObjectHashMap;
                Message msg = new Message();
                msg.what = 0;

                thirdMHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform) {
            }
        });

    }

    /**
     * Holds the latest third-party result map between onComplete and thirdMHandler; a newer
     * sign-in overwrites it.
     */
    private HashMap<String, Object> thirdhashMap;

    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendThirdLogin(thirdhashMap);
                    String uid = (String) thirdhashMap.get("uid");
                    Log.i(TAG, "onComplete: "+uid);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds the third-login request body from the platform result map. The casts require uid,
     * member_name and head_pic to be Strings and type and sex to be Integers; any other type
     * throws ClassCastException.
     */
    private void sendThirdLogin(final HashMap<String, Object> hashMap) {

        JsonObject json=new JsonObject();
        json.addProperty("uid",(String)hashMap.get("uid"));
        json.addProperty("type",(Integer) hashMap.get("type"));
        json.addProperty("member_name",(String) hashMap.get("member_name"));
        json.addProperty("head_pic",(String) hashMap.get("head_pic"));
        json.addProperty("sex",(Integer) hashMap.get("sex"));
        // A reply with the member and a token logs the member in, as the login screens do. It can
        // come after the user has left this screen, when getActivity() is null, so the reply is
        // stored and shown through the application context.
        final Context context = getActivity().getApplicationContext();
        // The reply is handled in onNext; a network failure or a cancelled request only shows a
        // toast.
        TMUserAjaxModelImpl.getInstance(getActivity()).thirdLogin(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String s) {
                JsonObject reply = new Gson().fromJson(s, JsonObject.class);
                // data is used only if it is a JSON object. For example, a reply whose data holds
                // member_info and a token "t" saves that member with token "t", while a reply
                // whose data is a string or missing shows the reply's msg instead.
                JsonObject data = reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
                if (data == null || !data.has("member_info") || !data.has("token")) {
                    Toast.makeText(context, reply.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    return;
                }
                // member_info is turned into a TMUser and the token is set on it separately before
                // saving, since the token comes outside member_info.
                TMUser user = new Gson().fromJson(data.get("member_info"), TMUser.class);
                user.setToken(data.get("token").getAsString());
                TMSharedPUtil.saveTMUser(context, user);
                // The posted event reaches showMemberInfo on the main thread while this fragment
                // is registered, which switches the header to the logged-in layout.
                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(context, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(context, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }
}
