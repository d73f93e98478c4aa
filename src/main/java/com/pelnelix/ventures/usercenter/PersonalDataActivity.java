/*
 * Shows the signed-in member's profile and lets the user change avatar, sex, birthday and
 * nickname, open the password, mobile and third-party binding screens, or log out. The profile is
 * read from the TMUser kept in shared preferences, and point-reward hints come from the MemberInfo
 * singleton and its PointConfig. Each edit is sent through TMModelManager. On code 200 the user is
 * saved back to preferences and a ModifyMemberSuccessEvent is posted on EventBus, which this
 * activity also receives, so showMemberInfo redraws the screen. The avatar goes through three
 * steps: the image selector (request 17), the crop screen (request 69), then a base64 upload.
 */
package com.pelnelix.ventures.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.kevin.crop.UCrop;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelector;
import com.pelnelix.ventures.tools.TMBase64;
import com.pelnelix.ventures.tools.TMCalendar;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.view.BindingMobileActivity;
import com.pelnelix.ventures.usercenter.view.PcBindingThirdAccoutActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalDataActivity extends UCBaseActivity {
    /**
     * Pattern for the birthday string that is shown on screen, stored in tmUser and sent to the
     * server, e.g. "1990-05-20".
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd";

    private RelativeLayout passwordRl;
    private RelativeLayout mobileRl;
    private RelativeLayout sexRl;
    private RelativeLayout birthdayRl;
    private RelativeLayout nickNameRl;
    private RelativeLayout avatarRl;
    private RoundedImageView avatarIv;
    private RelativeLayout logoutRl;
    private TextView member_name_tv;
    private TextView nickNameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView mobileTv;
    private TextView third_platform_binded;
    private RelativeLayout third_platform_binding;

    /**
     * Assigned in onCreate before any click can fire; every server update in this screen goes
     * through it.
     */
    private TMModelManager tmModelManager;

    /**
     * 性别选择器
     */
    private OptionsPickerView sexPickerView;

    /**
     * Reloaded from shared preferences each time showMemberInfo runs. The sex and birthday pickers
     * write into it before the request is sent, so until a save or reload it can hold values that
     * were never stored.
     */
    private TMUser tmUser;


    /**
     * The nickname dialog, its builder and its inflated view are replaced each time
     * popNicknameDialog runs; the click listeners use whichever instance is current.
     */
    private AlertDialog alert = null;
    private View dialogView;

    private EditText diglog_nick_name_et;
    private AlertDialog.Builder builder = null;


    /**
     * Loaded from R.array.sex on the first picker open. A picked position p is sent and stored as
     * the sex code p + 1.
     */
    private List<String> sex;
    private TimePickerView birthdayPickerView;

    /**
     * Points offered for filling in sex. showMemberPointInfo sets it, and it is 0 whenever the
     * hint is hidden. updateMember receives it and shows a reward dialog instead of a toast when
     * it is above 0.
     */
    private int sexPoint = 0;
    /**
     * Same as sexPoint, for the birthday hint.
     */
    private int birthdayPoint = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        ((TextView)findViewById(R.id.title_tv)).setText("个人资料");

        passwordRl = (RelativeLayout) findViewById(R.id.password_rl);
        mobileRl = (RelativeLayout) findViewById(R.id.mobile_rl);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        birthdayRl = (RelativeLayout) findViewById(R.id.birthday_rl);
        nickNameRl = (RelativeLayout) findViewById(R.id.nick_name_rl);
        avatarRl = (RelativeLayout) findViewById(R.id.avatar_rl);
        avatarIv = (RoundedImageView) findViewById(R.id.avatar_iv);
        member_name_tv = (TextView) findViewById(R.id.member_name_tv);
        nickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        third_platform_binded = (TextView) findViewById(R.id.third_platform_binded);
        third_platform_binding = (RelativeLayout) findViewById(R.id.third_platform_binding);
        logoutRl = (RelativeLayout) findViewById(R.id.logout_rl);


        // The two display calls below write into the views found above, so they must come after
        // the findViewById calls. Both methods ignore their event argument, which is why null is
        // passed.
        tmModelManager = TMModelManager.getInstance(this);
        showMemberInfo(null);
        showMemberPointInfo(null);

        // 避免重复点击（防抖）
        RxView.clicks(passwordRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        modifyPassword();
                    }
                });
        // Opens BindingMobileActivity; a new number comes back through ModifyMemberSuccessEvent or
        // MemberPointChangeEvent rather than an activity result.
        RxView.clicks(mobileRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        modifyMobile();
                    }
                });
        // The sex and birthday pickers are built on the first click and reused; later clicks only
        // show them again.
        RxView.clicks(sexRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        initSexPickerView();
                    }
                });
        RxView.clicks(birthdayRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        initTimePickerView();
                    }
                });
        RxView.clicks(nickNameRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        popNicknameDialog();
                    }
                });
        // Starts the avatar flow whose results arrive in onActivityResult.
        RxView.clicks(avatarRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        modifyHeadPic();
                    }
                });
        RxView.clicks(third_platform_binding).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcBindingThirdAccoutActivity();
                    }
                });
        // Logout is local only: no server call is made.
        RxView.clicks(logoutRl).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logout();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; the profile rows are wired through the throttled
        // RxView subscriptions in onCreate.
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }


    private void logout() {
        // The stored user is cleared before the event is posted, so subscribers that reload from
        // preferences see the logged-out state.
        TMSharedPUtil.clearTMUser(this);
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        finish();
    }


    /**
     * Delivered on the main thread because it writes to views. It rebuilds every profile field
     * from the stored user, which drops any unsaved value left in tmUser by a picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent ev) {
        tmUser = TMSharedPUtil.getTMUser(PersonalDataActivity.this);
        member_name_tv.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? "" : tmUser.getMember_name());
        // For a third-party login the platform label replaces the member name set just above.
        String loginType = MemberInfo.getInstance().getLoginType();
        if ("qq".equals(loginType)) {
            member_name_tv.setText("QQ登陆");
        } else if ("wx".equals(loginType)) {
            member_name_tv.setText("微信登陆");
        } else if ("wb".equals(loginType)) {
            member_name_tv.setText("微博登陆");
        }
        nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());
        // The sex code "1" shows as male and any other non-empty code as female; an empty code
        // shows nothing.
        sexTv.setText(TextUtils.isEmpty(tmUser.getSex()) ? "" : getString("1".equals(tmUser.getSex()) ? R.string.sex_male : R.string.sex_female));
        birthdayTv.setText(TextUtils.isEmpty(tmUser.getBirthday()) ? "" : tmUser.getBirthday());
        String mobile = tmUser.getMobile();
        // Keeps the first three characters and everything from index 7 onward, e.g. "13812345678"
        // becomes "+86 138****5678".
        mobileTv.setText(TextUtils.isEmpty(mobile) ? "" : "+86 " + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));
        String bindedContent = "";
        // The prefix appears only when at least one platform is bound, and the names follow in the
        // order weibo, WeChat, QQ. For example, with only wx and qq set the text is "已绑定 微信 QQ";
        // with none set it is empty.
        if (!TextUtils.isEmpty(tmUser.getWb()) || !TextUtils.isEmpty(tmUser.getWx()) || !TextUtils.isEmpty(tmUser.getQq())) {
            bindedContent += "已绑定";
        }
        if (!TextUtils.isEmpty(tmUser.getWb())) {
            bindedContent += " 微博";
        }
        if (!TextUtils.isEmpty(tmUser.getWx())) {
            bindedContent += " 微信";
        }
        if (!TextUtils.isEmpty(tmUser.getQq())) {
            bindedContent += " QQ";
        }
        third_platform_binded.setText(bindedContent);

        if(!TextUtils.isEmpty(tmUser.getHead_pic())){
            // A head_pic that contains neither "http" nor ".com" is treated as a server-relative
            // path and prefixed with BASE_URL, e.g. "/upload/a.jpg" becomes BASE_URL +
            // "/upload/a.jpg". Otherwise it is loaded as given.
            if(tmUser.getHead_pic().indexOf("http") == -1 && tmUser.getHead_pic().indexOf("https") == -1 && tmUser.getHead_pic().indexOf(".com") == -1){
                Picasso.with(PersonalDataActivity.this).load(TMServerConfig.BASE_URL+tmUser.getHead_pic()).into(avatarIv);
            }else{
                Picasso.with(PersonalDataActivity.this).load(tmUser.getHead_pic()).into(avatarIv);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent ev) {
        MemberInfo memberInfo = MemberInfo.getInstance();
        PointConfig pointConfig = memberInfo.getPointConfig();
        // A local user read separately from preferences; the tmUser field is left untouched.
        TMUser tmUser = TMSharedPUtil.getTMUser(PersonalDataActivity.this);
        // 性别
        if (TextUtils.isEmpty(tmUser.getSex()) && memberInfo.getSexEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getSex() > 0) {
            findViewById(R.id.sex_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sex_hint_point_tv)).setText("+" + pointConfig.getSex());
            sexPoint = pointConfig.getSex();
        } else {
            findViewById(R.id.sex_hint_ll).setVisibility(View.GONE);
            sexPoint = 0;
        }

        // Same rule as for sex, using the birthday field, its edit time and its configured points.
        if (TextUtils.isEmpty(tmUser.getBirthday()) && memberInfo.getBirthdayEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getBirthday() > 0) {
            findViewById(R.id.birthday_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.birthday_hint_point_tv)).setText("+" + pointConfig.getBirthday());
            birthdayPoint = pointConfig.getBirthday();
        } else {
            findViewById(R.id.birthday_hint_ll).setVisibility(View.GONE);
            birthdayPoint = 0;
        }

        // The mobile hint is display only; no points are kept here because the number is changed
        // in BindingMobileActivity.
        if (TextUtils.isEmpty(tmUser.getMobile()) && memberInfo.getMobileEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getMobile() > 0) {
            findViewById(R.id.mobile_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mobile_hint_point_tv)).setText("+" + pointConfig.getMobile());
        } else {
            findViewById(R.id.mobile_hint_ll).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK)
            return;
        // 17 is the request code that modifyHeadPic gives the image selector.
        if (requestCode == 17) {
            // The selector runs in single mode, so only the first path is used.
            List<String> selectPaths = data.getStringArrayListExtra("select_result");
            if (selectPaths != null && selectPaths.size() > 0) {
                String  originalPath= selectPaths.get(0);
                File file = new File(originalPath);
                // A path that no longer exists on disk gives a toast and does not open the crop
                // screen.
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_LONG).show();
                } else {
                    startCrop(originalPath);
                }
            }
        } else if (requestCode == 69) {
            handleCropResult(data);
        }
    }

    private void startCrop(String originalPath) {
        Uri uri = Uri.parse("file://" + originalPath);
        Intent intent = new Intent();
        intent.setClass(this, UCCropActivity.class);
        intent.putExtra("com.kevin.crop.InputUri", uri);
        // A fixed 1:1 aspect ratio, so the cropped avatar is square.
        intent.putExtra("com.kevin.crop.AspectRatioSet", true);
        intent.putExtra("com.kevin.crop.AspectRatioX", 1f);
        intent.putExtra("com.kevin.crop.AspectRatioY", 1f);
        intent.putExtra("com.kevin.crop.MaxSizeSet", true);
        startActivityForResult(intent, 69);
    }


    /**
     * Turns the cropped image into a data-URI string and uploads it. A null output Uri does
     * nothing.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The encoded Uri path is decoded back to a filesystem path so BitmapFactory can read
            // the file.
            String cropPath = Uri.decode(resultUri.getEncodedPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension, e.g. an 800x800 crop decodes to 400x400, which
            // keeps the base64 payload smaller.
            options.inSampleSize = 2;//1/2的图片
            Bitmap bitmap = BitmapFactory.decodeFile(cropPath, options);
            // The text after the last dot becomes the MIME subtype, e.g. "/x/crop.jpg" gives
            // "data:image/jpg;base64,...".
            String cropPathType = cropPath.substring(cropPath.lastIndexOf(".")+1,cropPath.length());
            String base64 = "data:image/"+cropPathType+";base64," + TMBase64.convertBitmapToString(bitmap);
            uploadHeadPic(base64);
        }
    }

    private void modifyHeadPic() {
        // Single selection with a camera option; the chosen path returns to onActivityResult under
        // request 17.
        MultiImageSelector selector = MultiImageSelector.create();
        selector.single();
        selector.showCamera(true);
        selector.start(this, 17);
    }

    /**
     * Sends the avatar data URI with the member and site codes. On code 200 the first element of
     * the response data is taken as the new picture path, saved into the stored user, and
     * broadcast so showMemberInfo reloads the avatar.
     */
    private void uploadHeadPic(String base64) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", tmUser.getMember_code());
        jsonObject.addProperty("site_code", tmUser.getSite_code());
        jsonObject.addProperty("head_pic", base64);
        tmModelManager.changeHeadPic(jsonObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object flag, int code, String msg, TMResponse tmResponse) {
                if (tmResponse.getCode() == 200) {
                    ArrayList result = (ArrayList) tmResponse.getData();
                    if (result != null) {
                        String modifiedPic = result.get(0).toString();
                        // An empty path leaves the stored user unchanged and shows no toast.
                        if(!TextUtils.isEmpty(modifiedPic)){
                            tmUser.setHead_pic(modifiedPic);
                            TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                            Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        }
                    }
                }else{
                    Toast.makeText(PersonalDataActivity.this,tmResponse.getMsg(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object flag, Throwable e) {
                e.printStackTrace();
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object flag, Throwable e) {
            }
        });
    }

    /**
     * Takes the code already shifted by the picker, e.g. the first option gives "1", which
     * showMemberInfo shows as male.
     */
    private void modifySex(int sex) {
        Map<String, String> params = new HashMap<>();
        params.put("sex", String.valueOf(sex));
        updateMember(params, sexPoint);
    }

    private void modifyBirthday(String birthday) {
        Map<String, String> params = new HashMap<>();
        params.put("birthday", birthday);
        updateMember(params, birthdayPoint);
    }

    /**
     * Shared by the sex and birthday edits. The member and site codes are added first, then each
     * params entry, and the whole object is sent as one JSON string. point decides how success is
     * reported.
     */
    private void updateMember(Map<String, String> params, final int point) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", tmUser.getMember_code());
        jsonObject.addProperty("site_code", tmUser.getSite_code());
        for (String key : params.keySet()) {
            jsonObject.addProperty(key, params.get(key));
        }
        // The picker has already written the new value into tmUser; it reaches shared preferences
        // only here, on code 200. Other codes and errors leave the stored user unchanged and
        // redraw the screen from it, which takes the unsaved value back out of tmUser.
        tmModelManager.updateMember(jsonObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object flag, int code, String msg, TMResponse tmResponse) {
                if (tmResponse.getCode() == 200) {
                    TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                    // A positive point, set from the hint that was visible, shows a reward dialog
                    // with the server message; otherwise only a toast is shown.
                    if (point > 0) {
                        showRewardDialog(DIALOG_GIFT_PICTURE, point, tmResponse.getMsg(), null);
                    } else {
                        Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    // The event leads showMemberInfo to reload the just-saved user, so the screen
                    // matches what was stored.
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                } else {
                    Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    showMemberInfo(null);
                    showMemberPointInfo(null);
                }

            }

            @Override
            public void onError(Object flag, Throwable e) {
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
                showMemberInfo(null);
                showMemberPointInfo(null);
            }

            @Override
            public void onCancel(Object flag, Throwable e) {
            }
        });
    }

    /**
     * Opens the separate nickname screen, with no arguments; the dialog below edits the nickname
     * in place instead.
     */
    private void modifyNickName() {
        Intent intent = new Intent(this, ModifyNickNameActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the password screen with no extras and waits for no result.
     */
    private void modifyPassword() {
        Intent intent = new Intent(this, ModifyPasswordMobileActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到绑定第三方页面
     */
    public void goToPcBindingThirdAccoutActivity() {
        Intent intent = new Intent(this, PcBindingThirdAccoutActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the mobile binding screen, where the number is changed.
     */
    private void modifyMobile() {
        Intent intent = new Intent(this, BindingMobileActivity.class);
        startActivity(intent);
    }


    /**
     * Builds the picker once and reuses it, so its colours come from the theme in effect at first
     * use.
     */
    private void initSexPickerView() {
        if (sexPickerView == null) {
            sex = Arrays.asList(getResources().getStringArray(R.array.sex));
            sexPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the zero-based position in the sex list; options2 and options3
                    // are not used because only one column is set.
                    sexTv.setText(sex.get(options1));
                    // The points hint is hidden at once, before the server replies; a failed save
                    // redraws it through showMemberPointInfo.
                    findViewById(R.id.sex_hint_ll).setVisibility(View.GONE);
                    // Shifts to the 1-based code the server uses, e.g. position 0 gives "1" and
                    // position 1 gives "2".
                    int index = options1 + 1;
                    tmUser.setSex(String.valueOf(index));
                    modifySex(index);
                }
            })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("性别")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setContentTextSize(18)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_center_text_color_night))
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();
            sexPickerView.setPicker(sex);
        }
        sexPickerView.show();
    }

    /**
     * Builds the date picker once and reuses it; it shows year, month and day only, and labels are
     * blank.
     */
    private void initTimePickerView() {
        if (birthdayPickerView == null) {
            birthdayPickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Formats the chosen date with DATE_FORMAT, e.g. 20 May 1990 gives
                    // "1990-05-20".
                    String birthday = TMCalendar.formatStringWithDate(date, DATE_FORMAT);
                    birthdayTv.setText(birthday);
                    findViewById(R.id.birthday_hint_ll).setVisibility(View.GONE);
                    // Written into tmUser before the request; it reaches preferences only when
                    // updateMember gets code 200.
                    tmUser.setBirthday(birthday);
                    modifyBirthday(birthday);
                }
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("生日")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_center_text_color_night))
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.wheel_btn_color_night))
                    .isCenterLabel(false)
                    .setLabel("", "", "", "", "", "")
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();
        }
        birthdayPickerView.show();
    }

    /**
     * Unlike sex and birthday, the nickname is written into tmUser only after the server returns
     * 200, so a failure needs no reload.
     */
    private void modifyNickName(final String nickName) {
        // The caller trims the text first, so a nickname of only spaces is rejected here with a
        // toast and no request is sent.
        if(TextUtils.isEmpty(nickName)){
            Toast.makeText(PersonalDataActivity.this,getString(R.string.common_nick_name_is_null),Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", tmUser.getMember_code());
        jsonObject.addProperty("site_code", tmUser.getSite_code());
        jsonObject.addProperty("member_nickname", nickName);
        tmModelManager.updateMember(jsonObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object flag, int code, String msg, TMResponse tmResponse) {
                if (tmResponse.getCode() == 200) {
                    tmUser.setMember_nickname(nickName);
                    TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                    Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                } else {
                    Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object flag, Throwable e) {
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object flag, Throwable e) {
            }
        });
    }


    private void popNicknameDialog() {
        // A new builder, view and dialog are made on every call, and the listeners below close
        // over the fields holding this instance.
        builder = new AlertDialog.Builder(this);

        dialogView = getLayoutInflater().inflate(R.layout.activity_common_dialog_input, null, false);
        builder.setView(dialogView);
        // Not cancelable, so the dialog closes only through its cancel or confirm buttons.
        builder.setCancelable(false);
        alert = builder.create();
        alert.show();
        diglog_nick_name_et = (EditText) dialogView.findViewById(R.id.diglog_nick_name_et);
        // Pre-filled with the current nickname, or empty when none is set.
        diglog_nick_name_et.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());
        dialogView.findViewById(R.id.uc_password_line_tv).setBackgroundColor(themeColor);
        ((TextView) dialogView.findViewById(R.id.btn_dialog_confirm)).setTextColor(themeColor);
        dialogView.findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after the request starts, even if an empty name was
                // rejected; the result is reported by toast.
                modifyNickName(diglog_nick_name_et.getText().toString().trim());
                alert.dismiss();
            }
        });
        dialogView.findViewById(R.id.diglog_nick_name_et_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the input field; the dialog stays open.
                diglog_nick_name_et.setText("");
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
        if (base_header_rl != null) {
            base_header_rl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events posted after the activity is destroyed are no longer delivered to
        // its views.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
