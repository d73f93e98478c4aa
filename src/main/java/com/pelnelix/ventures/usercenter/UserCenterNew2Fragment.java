/*
 * Builds the user-center screen. It inflates a layout and binds the stored preference switches. It
 * then shows either a logged-in member header or a login prompt, and fetches a background picture,
 * a banner list, member counts, sign-in status and fresh member info from the server. Each network
 * answer arrives through an RxStringCallback and is parsed with Gson into a JsonObject tree; the
 * result updates views or the MemberInfo and MemberPointSign singletons. EventBus links the steps:
 * parsing fresh member info posts a MemberPointChangeEvent, which this fragment receives to
 * refresh the points row, and a ModifyMemberSuccessEvent re-renders the header. onViewCreated must
 * run first, since it binds every view field that later callbacks write to.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterNew2Fragment extends TMFragment implements View.OnClickListener{
    private final static String TAG = "UserCenterFragment";

    private SwitchCompat pushSw;
    private SwitchCompat onlyWiFiLoadImg;
    private SwitchCompat listVideoAutoPlay;
    private SwitchCompat nightSw;

    /**
     * Labels loaded from the font_size array resource in onViewCreated; the index the picker
     * returns into this list also chooses the stored point size.
     */
    private List<String> fontSize;
    /**
     * Built on first use and then reused, so its colors reflect the theme mode at the moment it
     * was first built.
     */
    private OptionsPickerView fontSizePickerView;
    private TextView cacheSizeTv;
    private TextView fontSizeTv;
    private TextView versionNameTv;
    private TextView logined_collect;
    private TextView logined_history;
    private TextView loginBtn;
    private ImageView avatarIv;
    private TextView signInTv;
    private TextView signTv;
    private View logined_ll;
    private RelativeLayout toolsRl;
    private RelativeLayout activityRl;
    private RelativeLayout aboutUsRl,about_us_rl_new,weidu_new,about_us_rl_new_baoliao;
    private RelativeLayout fontSizeRl;
    private RelativeLayout clearCacheRl;
    private TextView aboutusrltext;

    /**
     * Parsed once in onViewCreated from stored color strings; initTheme, setSwitchColor and the
     * picker read these, so they depend on onViewCreated having run.
     */
    private int themeColor;
    private int nightThemeColor;
    /**
     * Snapshot of the stored user, reloaded on every showMemberInfo call; a null user or an empty
     * member code is treated as logged out by both the header and the sign-in click.
     */
    private TMUser tmUser;
    private View setting;
    private View background;
    private Banner banner;
    /**
     * Kept so refreshPoint and the logged-out branch of showMemberInfo can look up point_new_ll
     * after onViewCreated returns.
     */
    private View mContentView;

    /**
     * Parallel to urls: entry i of both lists comes from the same element of the banner response,
     * so a banner click position indexes imageItems directly.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();

    /**
     * Factory that attaches the caller's arguments; a true SHOW_BACK_BUTTON flag in them makes
     * onViewCreated show a back text that finishes the host activity.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new UserCenterNew2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager; the container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.fragment_user_center_new_2,container, false);
    }

    /**
     * Binds all views, restores switch states, wires the click handlers, and starts the
     * background, banner, member and cache-size loads; the view fields it assigns are what every
     * later callback writes to.
     */
    @Override
    public void onViewCreated(View mContentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mContentView, savedInstanceState);
        // The guard matters because the view can be created again for the same fragment instance,
        // which stays registered until onDestroy, and EventBus throws when the same subscriber
        // registers twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // stored theme colors must be valid color strings such as "#RRGGBB".
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));

        this.mContentView = mContentView;
        Bundle bundle = getArguments();
        // A missing bundle or a false flag leaves the back text as the layout declares it.
        if (bundle != null && bundle.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON)){
            TextView backTv = (TextView) mContentView.findViewById(R.id.back_tv);
            backTv.setVisibility(View.VISIBLE);
            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        logined_ll = mContentView.findViewById(R.id.logined_content);
        logined_collect = (TextView)mContentView.findViewById(R.id.logined_collect);
        logined_history = (TextView)mContentView.findViewById(R.id.logined_history);
        about_us_rl_new = (RelativeLayout)mContentView.findViewById(R.id.about_us_rl_new);

        loginBtn = (TextView) mContentView.findViewById(R.id.login_btn);
        setting = mContentView.findViewById(R.id.setting);
        avatarIv = (ImageView) mContentView.findViewById(R.id.avatar_iv);
        toolsRl = (RelativeLayout) mContentView.findViewById(R.id.tools_rl);
        activityRl = (RelativeLayout) mContentView.findViewById(R.id.activity_rl);
        fontSizeTv = (TextView) mContentView.findViewById(R.id.font_size_tv);
        fontSizeRl = (RelativeLayout) mContentView.findViewById(R.id.font_size_rl);
        clearCacheRl = (RelativeLayout) mContentView.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = (TextView) mContentView.findViewById(R.id.cache_size_tv);
        versionNameTv = (TextView) mContentView.findViewById(R.id.version_name_tv);
        aboutUsRl = (RelativeLayout) mContentView.findViewById(R.id.about_us_rl);
        aboutusrltext = (TextView)mContentView.findViewById(R.id.about_us_rl_text);
        pushSw = (SwitchCompat) mContentView.findViewById(R.id.push_sw);
        onlyWiFiLoadImg = (SwitchCompat) mContentView.findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay = (SwitchCompat) mContentView.findViewById(R.id.listVideoAutoPlay);
        signInTv = (TextView) mContentView.findViewById(R.id.sign_in_ll);
        signTv = (TextView) mContentView.findViewById(R.id.sign_tv);
        background = mContentView.findViewById(R.id.uc_background_iv);
        banner = (Banner) mContentView.findViewById(R.id.new_user_center_banner);
        weidu_new = (RelativeLayout)mContentView.findViewById(R.id.weidu_new);
        about_us_rl_new_baoliao = (RelativeLayout)mContentView.findViewById(R.id.about_us_rl_new_baoliao);

        // Arrays.asList gives a fixed-size list backed by the resource array; it is only read
        // after this.
        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));

        // Switches are set before their listeners are attached, so restoring the stored values
        // here does not write them straight back.
        pushSw.setChecked(TMSharedPUtil.getTMPush(getActivity()));
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(getActivity()));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(getActivity()));

        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TMSharedPUtil.saveTMPush(getActivity(), b);
            }
        });

        onlyWiFiLoadImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TMSharedPUtil.saveTMOnlyWiFiLoad(getActivity(), b);
            }
        });

        listVideoAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TMSharedPUtil.saveTMListVideoAutoPlay(getActivity(), b);
            }
        });

        signInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logged-in test as showMemberInfo: a stored user whose member code is empty
                // gets the toast instead of the sign-in screen.
                if (tmUser == null || TextUtils.isEmpty(tmUser.getMember_code())) {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getActivity(), MemberSignInActivity.class));
            }
        });

        //设置背景图
        requestBackground();
        //初始化顶部广告
        requestAdvList();
        //初始化会员信息
        showMemberInfo(null);
        //初始化缓存大小
        showCacheSize();
        // Each click stream below uses throttleFirst, so only the first click in any one-second
        // window goes through; a double tap 300 ms apart opens one screen, not two.
        RxView.clicks(clearCacheRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        clearCache();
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
    /**
     * Reapplies the stored night preference each time the fragment starts, so a change made on
     * another screen takes effect on return; isAdded keeps getActivity from being read while
     * detached.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ?
                    TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on the main thread for each ModifyMemberSuccessEvent, and is also called directly with
     * null from onViewCreated, logout and parsingMessageData; with null and a logged-in user it
     * always refetches member info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        tmUser = TMSharedPUtil.getTMUser(getActivity());
        if(tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            // The header shows the nickname, falling back to the member name when the nickname is
            // empty.
            String username = TextUtils.isEmpty(tmUser.getMember_nickname()) ?
                    tmUser.getMember_name() : tmUser.getMember_nickname();
            loginBtn.setText(username);
            logined_ll.setVisibility(View.VISIBLE);
            Log.d(TAG, "showMemberInfo: " + tmUser.getHead_pic());
            if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
                Log.d(TAG, "showMemberInfo11: " + tmUser.getHead_pic());
                // indexOf finds "http" anywhere in the value, so both http and https addresses
                // load as given; any other value, such as "/img/a.png", is appended to BASE_URL.
                if (tmUser.getHead_pic().indexOf("http") != -1) {
                    Log.d(TAG, "showMemberInfo12: " + tmUser.getHead_pic());
                    Picasso.with(getActivity()).load(tmUser.getHead_pic()).into(avatarIv);
                } else {
                    Log.d(TAG, "showMemberInfo13: " + tmUser.getHead_pic());
                    Picasso.with(getActivity()).load(TMServerConfig.BASE_URL+ tmUser.getHead_pic()).into(avatarIv);
                }
            }

            //请求会员数据
            requestStarAndFootprint();
            //获取会员签到列表
            requestMemberPointSign();

            // When the event carries isGetMemberNewMessage true, the points row is refreshed from
            // the MemberInfo already held, with no request; otherwise the fetch below ends in
            // parsingMessageData, whose posted event reaches refreshPoint through
            // showMemberPointInfo.
            if (modifyMemberSuccessEvent != null && modifyMemberSuccessEvent.isGetMemberNewMessage()){
                this.refreshPoint();
            }else {
                //获取用户新的信息
                // The answer can come after the user has left this screen; a fragment no longer
                // added has no activity for its toasts and screens, so it drops the answer.
                TMLoginedUserAjaxModelImpl.getInstance(getActivity()).getMemberInfoNew(tmUser.getMember_code(), new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.d(TAG, "onNext: " + response);
                        Gson gson = new Gson();
                        JsonObject message = gson.fromJson(response, JsonObject.class);
                        // A reply with no code field is treated the same as a failed request and
                        // shows the error toast.
                        if (message != null && message.has("code")){
                            parsingMessageData(message);
                        }else {
                            Toast.makeText(getActivity(), "网骆错误", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网骆错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }
                });
            }

            // Listeners are replaced on every call, so after a login or logout the same two views
            // switch between opening personal data and opening login.
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personalData();
                }
            });

            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personalData();
                }
            });
        } else {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            // Clearing the avatar listener stops a logged-out user from reaching personal data by
            // tapping the default head picture.
            avatarIv.setOnClickListener(null);
            loginBtn.setText("注册/登录");
            logined_ll.setVisibility(View.GONE);
            // The points row is hidden here directly because the logged-out path never calls
            // refreshPoint.
            mContentView.findViewById(R.id.point_new_ll).setVisibility(View.GONE);
            avatarIv.setImageResource(R.drawable.head_default);
        }
    }

    /**
     * Any MemberPointChangeEvent, including the one parsingMessageData posts after storing fresh
     * member info, re-evaluates whether the points row is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent memberPointChangeEvent){
        this.refreshPoint();
    }

    /**
     * Fetches the favourite and history counts. A reply without data, or a data object missing
     * either count, leaves both labels unchanged, so the two counts update together or not at all.
     * For example, starNum 3 and footprintNum 12 set "3 收藏" and "12 历史".
     */
    private void requestStarAndFootprint(){
        if (tmUser != null) {
            TMLoginedUserAjaxModelImpl
                    .getInstance(getActivity())
                    .getStarAndFoot(tmUser.getMember_code(), new RxStringCallback() {
                        @Override
                        public void onNext(Object tag, String response) {
                            Log.d(TAG, "onNext: " + response);
                            Gson gson = new Gson();
                            JsonObject message = gson.fromJson(response, JsonObject.class);
                            if (message != null && message.has("code")) {
                                if (!message.has("data")) {
                                    return;
                                }
                                JsonObject data = message.get("data").getAsJsonObject();
                                if (data.has("starNum") && data.has("footprintNum")) {
                                    logined_collect.setText(data.get("starNum").getAsInt() + " 收藏");
                                    logined_history.setText(data.get("footprintNum").getAsInt() + " 历史");
                                }
                            }
                        }

                        @Override
                        public void onCancel(Object tag, Throwable e) {

                        }

                        @Override
                        public void onError(Object tag, Throwable e) {

                        }
                    });
        }
    }

    /**
     * Only a reply with code 200 and a data object reaches the MemberPointSign singleton;
     * refreshSignIn reads that singleton, so it is called only after setMessage has stored the new
     * data.
     */
    private void requestMemberPointSign() {
        if (tmUser != null) {
            TMLoginedUserAjaxModelImpl
                    .getInstance(getActivity())
                    .getMemberPointSign(TMSharedPUtil.getTMUser(getActivity()).getMember_code(), new RxStringCallback() {
                        @Override
                        public void onNext(Object tag, String response) {
                            Log.d(TAG, "onNext: " + response);
                            Gson gson = new Gson();
                            JsonObject message = gson.fromJson(response, JsonObject.class);
                            if (message != null && message.has("code")) {
                                int code = message.get("code").getAsInt();
                                if (200 == code) {
                                    if (message.has("data")) {
                                        JsonObject data = message.getAsJsonObject("data");
                                        MemberPointSign.getMemberPointSign().setMessage(data);
                                        refreshSignIn();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(Object tag, Throwable e) {

                        }

                        @Override
                        public void onError(Object tag, Throwable e) {

                        }
                    });
        }
    }

    /**
     * The text follows the singleton's isTodayIsSign: false shows the not-signed prompt, true
     * shows the streak, so a getSignNum of 5 gives "已连续签到5天".
     */
    private void refreshSignIn() {
        MemberPointSign memberPointSign = MemberPointSign.getMemberPointSign();
        if (!memberPointSign.isTodayIsSign()) {
            signTv.setText("今天还没签到哦");
        } else {
            signTv.setText("已连续签到" + memberPointSign.getSignNum() + "天");
        }
    }

    /**
     * Clears the stored user, then reuses showMemberInfo(null), whose logged-out branch resets the
     * header, the listeners and the points row.
     */
    private void logout() {
        TMSharedPUtil.clearTMUser(getActivity());
        showMemberInfo(null);
    }

    /**
     * This helper and the ones below each start one screen with a plain intent carrying no extras;
     * each needs the fragment to be attached so getActivity is non-null.
     */
    private void login() {
        startActivity(new Intent(getActivity(), LoginByValidateCodeActivity.class));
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

    private void personalData() {
        startActivity(new Intent(getActivity(), PersonalDataActivity.class));
    }

    private void goToPcUserThreeFragmentActivity() {
        startActivity(new Intent(getActivity(), PcUserThreeFragmentActivity.class));
    }

    /**
     * Builds the wheel picker once and shows it on each call; its colors are read from
     * TMThemeManager at build time, so a later day/night switch does not recolor a picker that
     * already exists.
     */
    private void initFontSizePickerView() {
        if (fontSizePickerView == null) {
            fontSizePickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    fontSizeTv.setText(fontSize.get(options1));
                    // Index mapping on confirm: 0 stores 16, 1 stores 14, 2 stores 18, and any
                    // other index falls back to 16. The label comes from the list entry at the
                    // same index, so the order of the font_size array must match this switch.
                    switch (options1) {
                        case 0:
                            TMSharedPUtil.saveTMFontSize(getActivity(), 16);
                            break;
                        case 1:
                            TMSharedPUtil.saveTMFontSize(getActivity(), 14);
                            break;
                        case 2:
                            TMSharedPUtil.saveTMFontSize(getActivity(), 18);
                            break;
                        default:
                            TMSharedPUtil.saveTMFontSize(getActivity(), 16);
                            break;
                    }
                }
            })
                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("设置字体")//标题
                    .setSubCalSize(18)//确定和取消文字大小
                    .setTitleSize(20)//标题文字大小
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)//设置选中项文字颜色
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))//标题文字颜色
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)//确定按钮文字颜色
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)//取消按钮文字颜色
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))//标题背景颜色 Night mode
                    .build();
            // The picker has a single column, which is why only options1 is read in the select
            // listener.
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    /**
     * Clears the cache through TMCacheManager, then recomputes the size so the label shows what is
     * left.
     */
    private void clearCache() {
        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment; the worker in showCacheSize posts here so cacheSizeTv is written on
     * that thread rather than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled; any other message is ignored.
            switch (msg.what) {
                case 0:// 当缓存计算完成时
                    cacheSizeTv.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * The size is computed on a new thread and handed to mHandler; any exception is swallowed and
     * the label keeps its previous text.
     */
    private void showCacheSize() {
        new Thread() {
            @Override
            public void run() {
                try {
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

    /**
     * Overrides the TMFragment theme hook: gives the sign-in text a theme-colored rounded outline
     * and tints the three switches.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        signInTv.setTextColor(themeColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radius is 13 dp converted to pixels, e.g. 39 px at density 3.0; the stroke width of
        // 1 passed below is in raw pixels.
        gradientDrawable.setCornerRadius(getResources().getDisplayMetrics().density * 13);
        gradientDrawable.setStroke(1, themeColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        signInTv.setBackground(gradientDrawable);
        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Registration lasts for the fragment's whole life, not just its view; removing it here
     * matches the guarded register in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * ColorStateList uses the first state set that matches, so the checked entry must come before
     * the empty set, which matches every state. An unchecked thumb gets 0xFFF1F1F1.
     */
    private void setSwitchColor(SwitchCompat switchCompat) {
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{themeColor, 0xFFF1F1F1}));
        // Colors are signed ints, so an opaque color such as 0xFF2196F3 is negative and takes the
        // add branch: alpha 0xFF plus 0x4D wraps to 0x4C, giving a track of 0x4C2196F3. A positive
        // color above 0x4D000000 instead has 0x4D subtracted from its alpha.
        int trackColor = themeColor > 0x4D000000 ? themeColor - 0x4D000000 : themeColor + 0x4D000000;
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{trackColor, 0x4D2F2F2F}));
    }

    /**
     * Reads the platform's status_bar_height dimension by name. If the lookup throws or yields 0,
     * it falls back to 20 dp rounded up, e.g. 55 px at density 2.75.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果获取到状态栏高度为0，则使用屏幕像素密度 * 20 来定义状态栏高度
        if (result == 0) {
            result = (int) Math.ceil(getResources().getDisplayMetrics().density * 20);
        }
        return result;
    }

    /**
     * The caller has already checked that code is present. A 200 with data stores the member info
     * in MemberInfo and announces it with a MemberPointChangeEvent. A 501 clears the stored user,
     * re-renders the logged-out header and opens UserCenterActivity. Any other code shows the
     * server's msg text.
     */
    private void parsingMessageData(JsonObject message) {
        int jsonCode = message.get("code").getAsInt();
        if (200 == jsonCode) {
            if (message.has("data")) {
                JsonObject data = message.getAsJsonObject("data");
                MemberInfo.getInstance().parsingMessage(data);
                EventBus.getDefault().post(new MemberPointChangeEvent());
            }
        } else if (501 == jsonCode) {
            Toast.makeText(getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(getActivity());
            showMemberInfo(null);
            startActivity(new Intent(getActivity(), UserCenterActivity.class));
        } else {
            Toast.makeText(getActivity(), message.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The points row follows the sign switch in MemberInfo's point config, so it reflects whatever
     * member info was last parsed.
     */
    private void refreshPoint() {
        //判断会员签到的类型
        if (MemberInfo.getInstance().getPointConfig().isSignSwitch()) {
            mContentView.findViewById(R.id.point_new_ll).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.point_new_ll).setVisibility(View.GONE);
        }
    }

    /**
     * @Desc: 请求背景图
     */
    private void requestBackground() {
        TMUserAjaxModelImpl.getInstance(getActivity()).getBackground(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // An answer that comes after the user has left this screen has no activity to
                // load the picture with.
                if (!isAdded()) {
                    return;
                }
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject message = gson.fromJson(response, JsonObject.class);
                System.out.println("message " + message);
                if (message != null) {
                    if (!message.has("data")) {
                        return;
                    }
                    JsonObject data = message.get("data").getAsJsonObject();
                    if (data.has("BackGroupPic")) {
                        // A JSON null is turned into Java null and ends the update, so the current
                        // background stays.
                        String backgroundUrl = data.get("BackGroupPic").isJsonNull() ? null : data.get("BackGroupPic").getAsString();
                        if (backgroundUrl == null) {
                            return;
                        }
                        // Unlike the avatar path, only a value that starts with "http" is taken as
                        // a full address; anything else is prefixed with BASE_URL.
                        if (!backgroundUrl.startsWith("http")) {
                            backgroundUrl = TMServerConfig.BASE_URL + backgroundUrl;
                        }

                        // Picasso loads into a throwaway ImageView that is never attached, because
                        // into() here takes an ImageView and background is a plain View; on
                        // success the drawable is copied over as that view's background.
                        ImageView imageView = new ImageView(getActivity());
                        Picasso.with(getActivity()).load(backgroundUrl).into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                background.setBackground(imageView.getDrawable());
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });
    }

    /**
     * @Desc: 请求广告资源位
     */
    private void requestAdvList() {
        // Each reply replaces the banner contents: both lists are cleared and refilled in response
        // order, then the loader, the images and the click listener are set before start().
        TMUserAjaxModelImpl.getInstance(getActivity()).getAdvList(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject message = gson.fromJson(response, JsonObject.class);
                if (message != null) {
                    if (!message.has("data")) {
                        return;
                    }
                    // data must be a JSON array here, and every element is read as an object.
                    JsonArray data = message.get("data").getAsJsonArray();
                    imageItems.clear();
                    urls.clear();
                    for (int i = 0; i < data.size(); i++) {
                        JsonObject item = data.get(i).getAsJsonObject();
                        // Gson fills ImageItem fields by matching JSON keys to field names, so a
                        // key "image" lands in image; keys with no matching field are skipped, and
                        // missing keys leave the defaults 0, false or null.
                        ImageItem imageItem = gson.fromJson(item, ImageItem.class);
                        imageItems.add(imageItem);
                        urls.add(imageItem.image);
                    }
                    // The loader has to be in place before start(), which uses it to draw each
                    // address in urls.
                    banner.setImageLoader(new PicassoImageLoader());
                    banner.setImages(urls);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            bannerClick(position);
                        }
                    });
                    banner.start();
                }

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });
    }

    /**
     * The banner position is bounds-checked against imageItems. Only an item with form 0 and a
     * non-null url opens UserCenterAdvActivity, with the url and a single-space title as extras.
     */
    private void bannerClick(int position) {
        if (position < imageItems.size()) {
            ImageItem imageItem = imageItems.get(position);
            if (imageItem.form == 0) {
                String url = imageItem.url;
                if (url == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), UserCenterAdvActivity.class);
                intent.putExtra("launchAdvertisingLinksAndroid",imageItem.url);
            	intent.putExtra("launchAdvertisingTitleAndroid"," ");
                startActivity(intent);
            }
        }
    }

    /**
     * Banner calls displayImage once for each entry it was given, and those entries are the
     * strings in urls, so the cast of path to String holds.
     */
    private class PicassoImageLoader extends ImageLoader {
        Transformation transformation;
        Context context;

        PicassoImageLoader() {
            super();
            // The rounded transformation is built once here and reused for every banner image; a
            // load that is pending or fails shows the banner drawable.
            transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.TRANSPARENT)
                    .borderWidthDp(20)
                    .oval(false)
                    .build();
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            this.context = context;
            Picasso.with(context)
                    .load((String) path)
                    .transform(transformation)
                    .placeholder(R.drawable.banner)
                    .error(R.drawable.banner)
                    .into(imageView);
        }
    }

    /**
     * Target class for Gson in requestAdvList; this fragment reads form, image and url, and print
     * also reads id.
     */
    private class ImageItem {
        String andoirdInfo;
        int form;
        int id;
        String image;
        String iosInfo;
        boolean isLoginSkip;
        int sort;
        int status;
        int unitId;
        int unitName;
        String url;

        String print() {
            return "id " + this.id + "  " +
                    "image " + this.image + "  " +
                    "url" + this.url + " ";
        }
    }
}
