/*
 * Drives the member-center screen. It shows either a signed-out panel with login entries or a
 * signed-in panel with nickname, avatar and points, and it also holds local settings switches and
 * the cache size. Login state comes from the user stored by TMSharedPUtil. showMemberInfo re-reads
 * that user after creation, logout, a third-party login or a ModifyMemberSuccessEvent, then
 * fetches member data, which is parsed into the MemberInfo singleton and comes back as a
 * MemberPointChangeEvent to refreshPoint. Third-party login and cache sizing each pass through a
 * Handler before touching views, and the fragment stays on the default EventBus from onViewCreated
 * until onDestroy.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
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

/**
 * TMFragment is the base that provides initTheme, onClick and onThemeChanged, which this class
 * overrides or calls.
 */
public class UserCenterNewFragment extends TMFragment implements View.OnClickListener {

    private static final String TAG = "UserCenterFragment";

    private TextView versionNameTv;
    private RelativeLayout aboutUsRl;
    private RelativeLayout backRl;
    private TextView fontSizeTv;
    private TextView aboutusrltext;
    private RelativeLayout fontSizeRl;
    private RelativeLayout clearCacheRl;
    private TextView cacheSizeTv;

    private RelativeLayout activityRl;
    private RelativeLayout toolsRl;
    private LinearLayout no_login_collect;
    private LinearLayout no_login_history;

    private LinearLayout logined_collect;
    private RelativeLayout logined_history;
    private RelativeLayout about_us_rl_new;

    private RelativeLayout personalDataRl;
    private LinearLayout loginBtn;
    private ImageView mobile_login;
    private TextView nickNameTv;
    private ImageView avatarIv;
    private RelativeLayout logoutRl;

    private LinearLayout one_login;
    private LinearLayout one_logined;

    /**
     * The three settings switches start from stored values in onViewCreated, are saved back on
     * every toggle, and are tinted by setSwitchColor.
     */
    private SwitchCompat pushSw;
    private SwitchCompat nightSw;
    private SwitchCompat onlyWiFiLoadImg; // 仅Wi-Fi加载图片
    private SwitchCompat listVideoAutoPlay;

    /**
     * Labels from R.array.font_size; the picker's selected index into this list also decides the
     * stored size in initFontSizePickerView.
     */
    private List<String> fontSize;
    /**
     * Built lazily on first show and then reused, so its colors reflect the theme mode at the
     * moment it was first built.
     */
    private OptionsPickerView fontSizePickerView;
    /**
     * Re-read from storage on each showMemberInfo call; null or an empty member code means signed
     * out.
     */
    private TMUser tmUser;
    private int themeColor;
    private int nightThemeColor;
    /**
     * Root view kept for initTheme and refreshPoint, which look children up by id, so both need
     * onViewCreated to have run first.
     */
    private View mContentView;

    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;

    /**
     * Profile from the last completed third-party login, handed from the login listener to
     * thirdMHandler and overwritten by each later login.
     */
    private HashMap<String, Object> thirdhashMap;
    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment; message
     * 0 runs sendThirdLogin with thirdhashMap on that thread, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    sendThirdLogin(thirdhashMap);
                    break;

            }
        }

    };

    private RelativeLayout weidu_new;
    private RelativeLayout about_us_rl_new_baoliao;

    /**
     * The arguments are read in onViewCreated; with null arguments or SHOW_BACK_BUTTON false the
     * back row stays hidden.
     */
    public static Fragment newInstance(Bundle args) {

        UserCenterNewFragment usercentFrag = new UserCenterNewFragment();
        usercentFrag.setArguments(args);
        return usercentFrag;

    }

    /**
     * Inflates without attaching to the container; all wiring happens in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again when the view is rebuilt while the instance lives, and
        // EventBus throws if one subscriber registers twice, hence the check; unregistering waits
        // until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Both colors are parsed from stored strings; Color.parseColor throws
        // IllegalArgumentException if a stored value is not a valid color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));
        mContentView = view;

        TextView title = view.findViewById(R.id.title_tv);
        title.setText("会员中心");

        backRl = view.findViewById(R.id.back_rl);
        // Hidden by default and shown only when the caller asked for it through the arguments.
        backRl.setVisibility(View.GONE);
        Bundle arg = getArguments();
        if (arg != null) {
            boolean isShowBack = arg.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON);
            if (isShowBack) {
                backRl.setVisibility(View.VISIBLE);
            }
        }
        no_login_collect = view.findViewById(R.id.no_login_collect);
        no_login_history = view.findViewById(R.id.no_login_history);

        logined_collect = view.findViewById(R.id.logined_collect);
        logined_history = view.findViewById(R.id.logined_history);
        about_us_rl_new = view.findViewById(R.id.about_us_rl_new);

        one_login = view.findViewById(R.id.one_login);
        one_logined = view.findViewById(R.id.one_logined);
        loginBtn = view.findViewById(R.id.login_btn);
        mobile_login = view.findViewById(R.id.mobile_login);
        personalDataRl = view.findViewById(R.id.personal_data_rl);
        logoutRl = view.findViewById(R.id.logout_rl);
        nickNameTv = view.findViewById(R.id.nick_name_tv);
        avatarIv = view.findViewById(R.id.avatar_iv);
        toolsRl = view.findViewById(R.id.tools_rl);
        activityRl = view.findViewById(R.id.activity_rl);
        fontSizeTv = view.findViewById(R.id.font_size_tv);
        fontSizeRl = view.findViewById(R.id.font_size_rl);
        clearCacheRl = view.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = view.findViewById(R.id.cache_size_tv);
        versionNameTv = view.findViewById(R.id.version_name_tv);
        aboutUsRl = view.findViewById(R.id.about_us_rl);
        aboutusrltext = view.findViewById(R.id.about_us_rl_text);
        pushSw = view.findViewById(R.id.push_sw);
        onlyWiFiLoadImg = view.findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay = view.findViewById(R.id.listVideoAutoPlay);

        weichatThirhLogin = view.findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = view.findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = view.findViewById(R.id.weiboThirhLogin);
        weidu_new = view.findViewById(R.id.weidu_new);

        about_us_rl_new_baoliao = view.findViewById(R.id.about_us_rl_new_baoliao);

        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));

        // Initial states are set before the listeners are attached, so loading them does not write
        // the same values straight back.
        pushSw.setChecked(TMSharedPUtil.getTMPush(getActivity()));
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(getActivity()));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(getActivity()));

        // Each toggle is saved at once; nothing else on this screen reacts to the new value.
        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                TMSharedPUtil.saveTMPush(getActivity(), isChecked);
            }
        });

        onlyWiFiLoadImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMOnlyWiFiLoad(getActivity(), isChecked);
            }
        });

        listVideoAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMListVideoAutoPlay(getActivity(), isChecked);
            }
        });

        // Whether this sign-in row is visible is decided in refreshPoint from the points config.
        view.findViewById(R.id.sign_in_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MemberSignInActivity.class));
            }
        });

        // Renders the stored login state; when a member is signed in this also starts the
        // member-info request.
        showMemberInfo(null);
        showCacheSize();

        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap does not clear twice or open two screens; every row below uses the same
        // pattern.
        RxView.clicks(clearCacheRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        clearCache();
                    }
                });

        // The login button and the mobile icon both open the validation-code login screen.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        login();
                    }
                });
        RxView.clicks(mobile_login)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        login();
                    }
                });
        // The three platform icons differ only in the platform name passed to thirdTMLoginUtil.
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
        RxView.clicks(logoutRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        logout();
                    }
                });

        RxView.clicks(about_us_rl_new)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcAboutActivity();
                    }
                });
        // In the signed-out panel, history and collection only ask the user to log in; their
        // signed-in counterparts below open the real screens.
        RxView.clicks(no_login_history)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                    }
                });
        RxView.clicks(no_login_collect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                    }
                });
        RxView.clicks(logined_history)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcUserHistoryActivity();
                    }
                });
        RxView.clicks(logined_collect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToUserCollectionActivity();
                    }
                });
        RxView.clicks(weidu_new)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcWeiduNewActivity();
                    }
                });
        RxView.clicks(about_us_rl_new_baoliao)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcUserThreeFragmentActivity();
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();

        // isAdded guards against a detached fragment. The stored night flag is pushed into
        // TMThemeManager first, so the base onThemeChanged and every getThemeMode() check in this
        // class see the stored mode.
        if (isAdded()) {
            if (TMSharedPUtil.getTMNight(getActivity())) {
                TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.NIGHT);
            } else {
                TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
            }
            onThemeChanged();
        }
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Called directly with null and by EventBus with a ModifyMemberSuccessEvent. Either way it
     * re-reads the stored user, switches between the one_login and one_logined panels, and then
     * either redraws points from the cached MemberInfo or fetches fresh data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        tmUser = TMSharedPUtil.getTMUser(getActivity());
        // A stored user without a member code counts as signed out: the default avatar returns and
        // the logout row hides, while the point views are left as they were.
        if (tmUser == null || TextUtils.isEmpty(tmUser.getMember_code())) {
            //未登录
            one_logined.setVisibility(View.GONE);
            one_login.setVisibility(View.VISIBLE);
            avatarIv.setImageResource(R.drawable.uc_ic_setting_default_avatar);
            logoutRl.setVisibility(View.GONE);
            return;
        }
        one_logined.setVisibility(View.VISIBLE);

        // The nickname falls back to member_name when it is empty.
        nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? tmUser.getMember_name() : tmUser.getMember_nickname());
        one_login.setVisibility(View.GONE);
        logoutRl.setVisibility(View.VISIBLE);
        // The personal-data row is wired here, on the signed-in path, rather than in
        // onViewCreated.
        RxView.clicks(personalDataRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        personalData();
                    }
                });
        Log.d(TAG, "showMemberInfo: " + tmUser.getHead_pic());
        // With no head picture, the avatar keeps whatever image it already shows.
        if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
            Log.d(TAG, "showMemberInfo11: " + tmUser.getHead_pic());
            // A value containing http anywhere is loaded as it is; otherwise it is treated as a
            // server path, so /upload/a.jpg is loaded from BASE_URL followed by /upload/a.jpg.
            if (tmUser.getHead_pic().indexOf("http") != -1) {
                Log.d(TAG, "showMemberInfo12: " + tmUser.getHead_pic());
                Picasso.with(getActivity()).load(tmUser.getHead_pic()).into(avatarIv);

            } else {
                Log.d(TAG, "showMemberInfo13: " + tmUser.getHead_pic());
                Picasso.with(getActivity()).load(TMServerConfig.BASE_URL + tmUser.getHead_pic()).into(avatarIv);

            }
        }

        // When the event says fresh member data was already fetched, MemberInfo already holds it,
        // so only the point views are redrawn.
        if (event != null && event.isGetMemberNewMessage()) {
            refreshPoint();
            return; // 如果有获取最新信息，就不要做二次获取
        }


        // The response is handled in parsingMessageData. On code 200 that fills MemberInfo and
        // posts MemberPointChangeEvent, which comes back to this fragment through
        // showMemberPointInfo. An answer that comes after the user has left this screen, when
        // the fragment is no longer added and has no activity, is dropped.
        TMLoginedUserAjaxModelImpl.getInstance(getActivity()).getMemberInfoNew(tmUser.getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                if (!isAdded()) {
                    return;
                }
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                // An empty body makes Gson return null, and it is reported like a missing code; a
                // body that is not JSON makes Gson throw instead.
                JsonObject jobj = gson.fromJson(response, JsonObject.class);
                if (jobj == null || !jobj.has("code")) {
                    Toast.makeText(getActivity(), "网骆错误", Toast.LENGTH_LONG).show();
                    return;
                }
                parsingMessageData(jobj);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "网骆错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request leaves the panel as it was drawn.
            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Reached after parsingMessageData posts the event, or when any other code posts
     * MemberPointChangeEvent; it only redraws points from MemberInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent event) {
        refreshPoint();
    }

    /**
     * Logout is local: it clears the stored user and redraws the signed-out panel at once, with no
     * server call.
     */
    private void logout() {
        TMSharedPUtil.clearTMUser(getActivity());
        showMemberInfo(null);
    }

    private void login() {

        Intent intent = new Intent(getActivity(), LoginByValidateCodeActivity.class);
        startActivity(intent);
    }

    private void aboutUs() {

        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    private void goToPcAboutActivity() {

        startActivity(new Intent(getActivity(), PcAboutActivity.class));
    }

    private void goToPcWeiduNewActivity() {

        startActivity(new Intent(getActivity(), PcWeiduNewActivity.class));
    }

    private void goToPcUserHistoryActivity() {

        startActivity(new Intent(getActivity(), PcUserHistoryActivity.class));
    }

    private void goToUserCollectionActivity() {

        startActivity(new Intent(getActivity(), UserCollectionActivity.class));
    }

    /**
     * Opened from the personal-data row wired in the signed-in branch of showMemberInfo.
     */
    private void personalData() {

        startActivity(new Intent(getActivity(), PersonalDataActivity.class));
    }

    private void goToPcUserThreeFragmentActivity() {

        startActivity(new Intent(getActivity(), PcUserThreeFragmentActivity.class));
    }

    /**
     * Builds the font-size wheel on first use and shows it. Colors are read from the theme mode at
     * build time, so a later day/night switch does not restyle a picker that is already built.
     */
    private void initFontSizePickerView() {

        if (fontSizePickerView == null) {

            fontSizePickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    fontSizeTv.setText(fontSize.get(options1));

                    int fontSizeNum;
                    // The stored size follows the wheel index, not the label: index 0 saves 16,
                    // index 1 saves 14, index 2 saves 18, and any other index falls back to 16.
                    // Reordering R.array.font_size changes the labels but not this mapping.
                    switch (options1) {
                        case 0:
                            fontSizeNum = 16;
                            break;
                        case 1:
                            fontSizeNum = 14;
                            break;
                        case 2:
                            fontSizeNum = 18;
                            break;
                        default:
                            fontSizeNum = 16;
                            break;
                    }
                    TMSharedPUtil.saveTMFontSize(getActivity(), fontSizeNum);
                }
            }).setSubmitText("确定").setCancelText("取消")
                    .setTitleText("设置字体").setSubCalSize(18)
                    .setTitleSize(20).setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();
            // The options are the same fontSize list that onOptionsSelect indexes, so the two stay
            // in step.
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    /**
     * Clears on the calling thread, then recomputes the size in the background so the label shows
     * the size after clearing.
     */
    private void clearCache() {

        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    private void showCacheSize() {

        // Sizing runs off the calling thread and the string is posted to mHandler, which updates
        // cacheSizeTv on its own thread. If sizing throws, nothing is posted and the label keeps
        // its previous text.
        new Thread() {

            @Override
            public void run() {

                try {

                    String totalCacheSize = TMCacheManager.getTotalCacheSize(getActivity());

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = totalCacheSize;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Bound to the thread that constructs the fragment; message 0 carries the size string in obj,
     * and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cacheSizeTv.setText((String) msg.obj);
                    break;

            }
        }

    };

    /**
     * Starts a login on the SDK platform with the given name. Only success has an effect here:
     * onError and onCancel do nothing, so the screen stays unchanged.
     */
    private void thirdTMLoginUtil(String platformName) {

        TMLoginUtil.Login(platformName, getActivity(), new TMLoginUtil.onLoginListener() {
            @Override
            public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
                // The profile is kept in a field and the server call is made through
                // thirdMHandler, so sendThirdLogin runs on the handler's thread instead of
                // whichever thread delivers onComplete.
                thirdhashMap = hashMap;
                Message msg = new Message();
                msg.what = 0;
                thirdMHandler.sendMessage(msg);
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
     * The map must hold Strings under uid, member_name and head_pic and Integers under type and
     * sex, or a cast throws ClassCastException; a missing key becomes a JSON null. member_name is
     * sent as member_nickname, and site_code comes from the stored base config.
     */
    private void sendThirdLogin(HashMap<String, Object> hashMap) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", (String) hashMap.get("uid"));
        jsonObject.addProperty("type", (Integer) hashMap.get("type"));
        jsonObject.addProperty("member_nickname", (String) hashMap.get("member_name"));
        jsonObject.addProperty("head_pic", (String) hashMap.get("head_pic"));
        jsonObject.addProperty("sex", (Integer) hashMap.get("sex"));
        jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(getActivity()).getSiteCode());

        // The answer can come after the user has left this screen, when getActivity() is null, so
        // the member is stored and the toasts shown through the application context.
        final Context context = getActivity().getApplicationContext();
        TMUserAjaxModelImpl.getInstance(getActivity()).thirdLogin(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // the response carries the login token, so it is not logged
                Log.d(TAG, "onNext");

                Gson gson = new Gson();
                JsonObject dataJobj = gson.fromJson(response, JsonObject.class);
                if (dataJobj == null || !dataJobj.has("code")) {
                    Toast.makeText(context, "网骆错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // The user is stored only when code is 200 and data, member_info and token are all
                // present; if any of these is missing, nothing is saved and no message is shown.
                if (200 == dataJobj.get("code").getAsInt()) {

                    if (dataJobj.has("data")) {

                        JsonObject dataObj = dataJobj.getAsJsonObject("data");

                        if (dataObj != null) {

                            if (dataObj.has("member_info")) {

                                TMUser user = gson.fromJson(dataObj.getAsJsonObject("member_info").toString(), TMUser.class);

                                if (dataObj.has("token") && user != null) {

                                    // The token sits beside member_info rather than inside it, so
                                    // it is copied onto the parsed user before saving.
                                    user.setToken(dataObj.get("token").getAsString());

                                    TMSharedPUtil.saveTMUser(context, user);

                                    // Storage is updated even after the user has left this screen,
                                    // but the panels are redrawn only while the fragment is
                                    // attached.
                                    if (isAdded()) {
                                        showMemberInfo(null);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // A non-200 answer must carry msg; without it get returns null and getAsString
                    // throws.
                    Toast.makeText(context, dataJobj.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                }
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

    /**
     * Reads mContentView, so it must not run before onViewCreated. The title bar takes the current
     * mode's color, the status-bar spacer is sized to the status bar, and the login button gets a
     * rounded fill in the day themeColor whatever the mode.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        mContentView.findViewById(R.id.personal_data_title).setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor);

        View base_status_ll_view = mContentView.findViewById(R.id.base_status_ll_view);
        ViewGroup.LayoutParams base_status_ll_viewLo = base_status_ll_view.getLayoutParams();
        base_status_ll_viewLo.height = getStatusBarHeight();
        base_status_ll_view.setLayoutParams(base_status_ll_viewLo);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // 18dp的圆角值
        float density = getResources().getDisplayMetrics().density; // 获取系统密度
        // Converts 18 dp to pixels: at density 3.0 the radius is 54 px.
        backgroundDrawable.setCornerRadius(18 * density);
        backgroundDrawable.setColor(themeColor);
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        loginBtn.setBackground(backgroundDrawable);

        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Unregistering here rather than in onDestroyView keeps the subscription across view rebuilds,
     * which matches the isRegistered check in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Clicks routed here go to the base class; the switch has no cases, because this screen's rows
     * are wired through RxView in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * ColorStateList uses the first state set that matches, so the checked entry must come before
     * the empty set, which matches every state.
     */
    private void setSwitchColor(SwitchCompat switchCompat) {
        // 设定滑块的颜色
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // The checked thumb uses themeColor and the unchecked thumb a fixed light grey.
        int[] thumbColors = new int[]{
                themeColor,
                0xFFF1F1F1
        };
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(states, thumbColors));
        // 设定滑轨的颜色
        int alpha = 0x4d000000;
        // Colors are signed ints, so an opaque color such as 0xFF3366CC is negative and takes the
        // else branch. Adding 0x4d000000 wraps the alpha byte from 0xFF to 0x4C, giving
        // 0x4C3366CC, the same RGB made translucent.
        if (themeColor > alpha) {
            alpha = themeColor - alpha;
        } else {
            alpha = themeColor + alpha;
        }
        // The checked track gets the derived translucent theme color; the unchecked track gets a
        // translucent dark grey.
        int trackColors[] = new int[]{
            alpha,
            0x4d2f2f2f
        };
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(states, trackColors));
    }

    /**
     * 获取顶部状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. If it is not found or the
        // lookup throws, the height falls back to 20 dp rounded up; for example 20 × 2.625 = 52.5
        // becomes 53 px.
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            result = (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        }
        return result;
    }

    /**
     * Expects code to be present, which the caller checks. A 200 answer without data does nothing.
     * Code 501 clears the stored user and opens UserCenterActivity without redrawing this
     * fragment's panels. Any other code shows the server's msg, which must be present.
     */
    private void parsingMessageData(JsonObject jobj) {
        int code = jobj.get("code").getAsInt();
        if (200 == code) {
            if (jobj.has("data")) {
                JsonObject dataobj = jobj.getAsJsonObject("data");
                MemberInfo.getInstance().parsingMessage(dataobj);
                EventBus.getDefault().post(new MemberPointChangeEvent());
            }
        } else if (501 == code) {
            Toast.makeText(getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(getActivity());
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), jobj.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 刷新积分信息
     */
    private void refreshPoint() {

        ((TextView) mContentView.findViewById(R.id.uc_point)).setText(String.valueOf(MemberInfo.getInstance().getPoint()));
        // Point values come from the MemberInfo singleton, not from any single response, so this
        // shows what the last successful parse stored; the sign switch in the points config shows
        // or hides the sign-in and points rows together.
        if (MemberInfo.getInstance().getPointConfig().isSignSwitch()) {
            mContentView.findViewById(R.id.sign_in_ll).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.point_ll).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.sign_in_ll).setVisibility(View.GONE);
            mContentView.findViewById(R.id.point_ll).setVisibility(View.GONE);

        }
    }
}
