/*
 * Robolectric tests that drive the personal-data screen against the base class's stub server,
 * whose JSON state the tests read and edit while holding the server's monitor. Each test first
 * shapes the M1001 user on the server. It then logs in by fetching member info over HTTP and
 * storing it as the app's user, and opens the profile. From there it clicks rows, dialogs and the
 * activities they start, and waits until the toasts, the server state, the stored user and the
 * views agree. Activities launched through the overridden launch are remembered so the After hook
 * can take them off the process-wide default EventBus. Two tests point TMServerConfig.BASE_URL at
 * a port with nothing listening to force a failure, then restore it.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelectorActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.view.BindingMobileActivity;
import com.pelnelix.ventures.usercenter.view.PcBindingThirdAccoutActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal data: the profile, avatar, nickname, sex, birthday, password, mobile, social bindings and logout. */
public class PersonalDataTest extends AppTestBase {
    /**
     * The seeded user's mobile; the profile and the password screen show it masked as "+86
     * 138****0001", keeping the first three and last four digits.
     */
    private static final String MOBILE = "13800000001";
    /**
     * Every activity this test class launches through the two-argument launch, kept so the After
     * hook can reach each one.
     */
    private final List<Activity> opened = new ArrayList<>();

    /**
     * Delegates to the base launch and records the activity it returns before handing it back.
     */
    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = super.launch(type, intent);
        opened.add(activity);
        return activity;
    }

    @After
    public void unregister() {
        // The default EventBus is a singleton shared by all tests, so a subscription left behind
        // would keep a finished activity receiving events posted by later tests; the isRegistered
        // check skips activities that never registered or are already off the bus.
        for (Activity activity : opened) {
            if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
        }
    }

    /**
     * Sends a GET unless a JSON body is given, in which case it POSTs that body; the token header
     * is added only when a token is passed. The whole response body must parse as a JSON object,
     * or parsing throws; try-with-resources closes the response.
     */
    private JsonObject call(String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        if (token != null) request.header("token", token);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Logs in as the home screen leaves it: the stored user with its token and the member info with its point config. */
    private void login() throws IOException {
        // Reads the "data" object of the member-info reply, authorised by the seeded user's token.
        JsonObject data = call("/member/Member/getMemberInfo?member_code=M1001", "token-M1001", null).getAsJsonObject("data");
        TMUser user = new Gson().fromJson(data, TMUser.class);
        // The stored user is given the same token that authorised the request, and the screens
        // send it on their later calls.
        user.setToken("token-M1001");
        TMSharedPUtil.saveTMUser(app, user);
        // The same data also fills the MemberInfo singleton, so the screens find the point config
        // without fetching it themselves.
        MemberInfo.getInstance().parsingMessage(data);
    }

    /**
     * Scans the server's users array for member_code M1001 and returns the live object, so edits
     * made through it change what the server answers.
     */
    private JsonObject serverUser() {
        synchronized (server) {
            for (JsonElement user : server.state().getAsJsonArray("users")) {
                if ("M1001".equals(user.getAsJsonObject().get("member_code").getAsString())) return user.getAsJsonObject();
            }
        }
        // Fails the test loudly if the seed has no M1001 user.
        throw new AssertionError("no M1001");
    }

    /**
     * Numbers are stored as JSON numbers, anything else is cast to String, so passing another type
     * throws ClassCastException; setOnServer("sex_edit_time", 0) stores the number 0, while
     * setOnServer("sex", "") stores an empty string.
     */
    private void setOnServer(String key, Object value) {
        synchronized (server) {
            if (value instanceof Number) serverUser().addProperty(key, (Number) value);
            else serverUser().addProperty(key, (String) value);
        }
    }

    /**
     * getAsString turns numeric fields into text, so the points come back as "125"; a missing key
     * makes get return null and the call throws.
     */
    private String onServer(String key) {
        synchronized (server) {
            return serverUser().get(key).getAsString();
        }
    }

    /**
     * Login must come before the launch so the screen finds a stored user when it starts; idle
     * then runs the main-looper work the start queued.
     */
    private PersonalDataActivity openProfile() throws IOException {
        login();
        PersonalDataActivity profile = launch(PersonalDataActivity.class);
        idle();
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a throttled row until what it opens is there (the throttle drops a second click within a second). */
    private void clickUntil(View view, String what, BooleanSupplier opened) {
        // Each poll of waitFor clicks again before checking, so clicks dropped by the row's
        // throttle are simply repeated until one gets through and the predicate holds.
        waitFor(what, () -> {
            view.performClick();
            return opened.getAsBoolean();
        });
    }

    /**
     * Depth-first, parent before children, children in index order; matches are appended to the
     * given list and the same list is returned, so callers depend on this layout order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    /** Turns the picker dialog's wheels to the values and presses 确定. */
    private void pick(Dialog picker, int... values) {
        // The i-th value goes to the i-th NumberPicker in layout order; fewer values leave the
        // later wheels alone, more values than wheels throw IndexOutOfBoundsException.
        List<NumberPicker> wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        // Every TextView whose text is exactly 确定 is clicked, so a layout with two such buttons
        // would be confirmed twice.
        for (TextView button : find(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("确定".contentEquals(button.getText())) button.performClick();
        }
    }

    @Test
    public void theProfileShowsTheUserAndTheRewardHintsForUnfilledFields() throws Exception {
        // A blank birthday with edit time 0 should bring back the birthday reward hint. The wb and
        // qq ids should make the bindings line name both platforms.
        setOnServer("birthday", "");
        setOnServer("birthday_edit_time", 0);
        setOnServer("wb", "wb-uid-1");
        setOnServer("qq", "qq-uid-1");
        PersonalDataActivity profile = openProfile();
        assertEquals("个人资料", text(profile, R.id.title_tv));
        assertEquals(MOBILE, text(profile, R.id.member_name_tv));
        assertEquals("湖边人", text(profile, R.id.nick_name_tv));
        assertEquals("男", text(profile, R.id.sex_tv));
        assertEquals("", text(profile, R.id.birthday_tv));
        assertEquals("+86 138****0001", text(profile, R.id.mobile_tv));
        assertEquals("已绑定 微博 QQ", text(profile, R.id.third_platform_binded));
        assertEquals(View.GONE, profile.findViewById(R.id.sex_hint_ll).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.birthday_hint_ll).getVisibility());
        assertEquals("+5", text(profile, R.id.birthday_hint_point_tv));
        assertEquals(View.GONE, profile.findViewById(R.id.mobile_hint_ll).getVisibility());
        ImageView avatar = profile.findViewById(R.id.avatar_iv);
        // The avatar loads off the main thread, so the test polls for a drawable instead of
        // asserting at once.
        waitFor("the avatar", () -> avatar.getDrawable() != null);
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndUploadedAsTheNewAvatar() throws Exception {
        PersonalDataActivity profile = openProfile();
        // The profile starts the image selector for a result, and the selector in turn asks the
        // system for content; Robolectric runs neither, so each result is played back by hand.
        profile.findViewById(R.id.avatar_rl).performClick();
        ShadowActivity.IntentForResult select = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), select.intent.getComponent().getClassName());
        Activity selector = launch(MultiImageSelectorActivity.class, select.intent);
        ShadowActivity.IntentForResult systemPick = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, systemPick.intent.getAction());

        File png = new File(app.getFilesDir(), "picked.png");
        // A 300 by 200 picture is deliberately not square, so the square crop can be seen in the
        // uploaded file's size.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding the fake system pick to the selector must make it finish with its own result,
        // which is then passed on to the profile as if the selector had returned.
        shadowOf(selector).receiveResult(systemPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(selector.isFinishing());
        shadowOf(profile).receiveResult(select.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // On that result the profile starts the crop screen; confirming finishes it and its result
        // goes back to the profile, which then uploads.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Activity cropper = launch(UCCropActivity.class, crop.intent);
        cropper.findViewById(R.id.uc_crop_confirm).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The stored head_pic is polled until it becomes an upload path. The server must hold the
        // same path, and the file served there must decode to 100 by 100.
        waitFor("the new avatar", () -> TMSharedPUtil.getTMUser(app).getHead_pic().startsWith("/uploads/"));
        String path = TMSharedPUtil.getTMUser(app).getHead_pic();
        assertEquals(path, onServer("head_pic"));
        assertEquals("头像修改成功", toast());
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute()) {
            Bitmap image = BitmapFactory.decodeStream(stored.body().byteStream());
            assertEquals(100, image.getWidth());
            assertEquals(100, image.getHeight());
        }
    }

    @Test
    public void anEmptyNicknameIsRefusedAndANewOneReachesTheServer() throws Exception {
        PersonalDataActivity profile = openProfile();
        View row = profile.findViewById(R.id.nick_name_rl);
        row.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = first.findViewById(R.id.diglog_nick_name_et);
        assertEquals("湖边人", field.getText().toString());
        // The clear button empties the field, and confirming an empty name must be refused with a
        // toast and still close the dialog.
        first.findViewById(R.id.diglog_nick_name_et_clear).performClick();
        first.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("昵称不能为空", toast());
        assertFalse(first.isShowing());

        // A new dialog is detected by reference: the latest AlertDialog is no longer the first
        // one.
        clickUntil(row, "the dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) second.findViewById(R.id.diglog_nick_name_et)).setText("  湖畔新名 ");
        second.findViewById(R.id.btn_dialog_confirm).performClick();
        waitFor("the saved nickname", () -> "修改成功".equals(toast()));
        assertEquals("湖畔新名", onServer("member_nickname"));
        assertEquals("湖畔新名", TMSharedPUtil.getTMUser(app).getMember_nickname());
        assertEquals("湖畔新名", text(profile, R.id.nick_name_tv));
    }

    @Test
    public void sexAndBirthdayReachTheServerAndTheFirstFillShowsTheReward() throws Exception {
        // A blank sex with edit time 0 counts as never filled, which brings up the +5 hint.
        setOnServer("sex", "");
        setOnServer("sex_edit_time", 0);
        PersonalDataActivity profile = openProfile();
        assertEquals("+5", text(profile, R.id.sex_hint_point_tv));
        profile.findViewById(R.id.sex_rl).performClick();
        Dialog sexPicker = ShadowDialog.getLatestDialog();
        // Index 1 on the sex wheel shows 女 on screen and is stored as "2" on the server and in the
        // stored user.
        pick(sexPicker, 1);
        assertEquals("女", text(profile, R.id.sex_tv));
        assertEquals(View.GONE, profile.findViewById(R.id.sex_hint_ll).getVisibility());
        // The reward dialog only appears after the server answers, so it is recognised as a dialog
        // newer than the picker.
        waitFor("the reward dialog", () -> ShadowDialog.getLatestDialog() != sexPicker);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("+5", ((TextView) reward.findViewById(R.id.text_point)).getText().toString());
        assertEquals("修改成功", ((TextView) reward.findViewById(R.id.text_content)).getText().toString());
        assertEquals("2", onServer("sex"));
        // 125 is the seeded points plus the reward of 5 shown in the dialog.
        assertEquals("125", onServer("point"));
        assertEquals("2", TMSharedPUtil.getTMUser(app).getSex());

        // The birthday was not blanked in this test, so saving it earns nothing and the points
        // must stay at 125.
        profile.findViewById(R.id.birthday_rl).performClick();
        pick(ShadowDialog.getLatestDialog(), 1992, 2, 29);
        assertEquals("1992-02-29", text(profile, R.id.birthday_tv));
        waitFor("the saved birthday", () -> "修改成功".equals(toast()));
        assertEquals("1992-02-29", onServer("birthday"));
        assertEquals("1992-02-29", TMSharedPUtil.getTMUser(app).getBirthday());
        assertEquals("125", onServer("point"));
    }

    @Test
    public void aSexThatFailsToSaveIsTakenBackAndNotStoredWithTheNextSave() throws Exception {
        setOnServer("sex", "");
        setOnServer("sex_edit_time", 0);
        PersonalDataActivity profile = openProfile();
        // The socket takes a free port and closes at once, leaving a URL where nothing listens, so
        // the sex save fails with a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            TMServerConfig.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
        profile.findViewById(R.id.sex_rl).performClick();
        pick(ShadowDialog.getLatestDialog(), 1);
        waitFor("the failure", () -> "修改失败".equals(toast()));
        // After the failure the screen must roll back: the sex goes blank again and its reward
        // hint returns.
        assertEquals("", text(profile, R.id.sex_tv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sex_hint_ll).getVisibility());

        // With the real server back, a later birthday save must not carry the refused sex along:
        // the stored user, the screen and the server all keep sex blank.
        TMServerConfig.BASE_URL = server.baseUrl();
        profile.findViewById(R.id.birthday_rl).performClick();
        pick(ShadowDialog.getLatestDialog(), 1992, 2, 29);
        waitFor("the saved birthday", () -> "修改成功".equals(toast()));
        assertEquals("1992-02-29", TMSharedPUtil.getTMUser(app).getBirthday());
        assertEquals("", TMSharedPUtil.getTMUser(app).getSex());
        assertEquals("", text(profile, R.id.sex_tv));
        assertEquals("", onServer("sex"));
    }

    @Test
    public void aNewPasswordSetWithTheCodeSentToTheMobileWorksAtLogin() throws Exception {
        PersonalDataActivity profile = openProfile();
        profile.findViewById(R.id.password_rl).performClick();
        Activity password = follow(profile);
        assertEquals(ModifyPasswordMobileActivity.class, password.getClass());
        assertEquals("+86 138****0001", text(password, R.id.mobile_tv));
        idle();
        password.findViewById(R.id.validate_code_btn).performClick();
        // The code is generated by the stub server when the screen requests it and is read back
        // through lastCode; it is polled because the request is asynchronous.
        waitFor("the code", () -> server.lastCode(MOBILE) != null);
        type(password, R.id.validate_code_et, server.lastCode(MOBILE));
        type(password, R.id.password_et, "lake2024");
        password.findViewById(R.id.modify_password_btn).performClick();
        waitFor("the screen to close", password::isFinishing);
        assertEquals("密码修改成功", toast());
        // Both logins send the same site code; the old password 123456 must now be refused with
        // 400, and the new one accepted with 200.
        String site = "\"site_code\":\"kanhujian\"";
        assertEquals(400, call("/member/login/memberLogin", null,
                "{\"mobile\":\"" + MOBILE + "\",\"password\":\"123456\"," + site + "}").get("code").getAsInt());
        assertEquals(200, call("/member/login/memberLogin", null,
                "{\"mobile\":\"" + MOBILE + "\",\"password\":\"lake2024\"," + site + "}").get("code").getAsInt());
    }

    /**
     * Leaves the binding screen with a code already issued for the given mobile but not yet typed,
     * so callers choose what to enter.
     */
    private Activity openMobileBinding(PersonalDataActivity profile, String mobile) {
        profile.findViewById(R.id.mobile_rl).performClick();
        Activity binding = follow(profile);
        assertEquals(BindingMobileActivity.class, binding.getClass());
        idle();
        type(binding, R.id.mobile_et, mobile);
        binding.findViewById(R.id.validate_code_btn).performClick();
        waitFor("the code", () -> server.lastCode(mobile) != null);
        return binding;
    }

    @Test
    public void aNewMobileIsBoundWithTheCodeSentToIt() throws Exception {
        PersonalDataActivity profile = openProfile();
        Activity binding = openMobileBinding(profile, "13900000009");
        type(binding, R.id.validate_code_et, server.lastCode("13900000009"));
        binding.findViewById(R.id.login_btn).performClick();
        waitFor("the bound mobile", binding::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("13900000009", onServer("mobile"));
        assertEquals("13900000009", TMSharedPUtil.getTMUser(app).getMobile());
        assertEquals("+86 139****0009", text(profile, R.id.mobile_tv));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndAnExpiredLoginOpensTheUserCentre() throws Exception {
        PersonalDataActivity profile = openProfile();
        Activity binding = openMobileBinding(profile, "13900000009");
        String code = server.lastCode("13900000009");
        // Picks a wrong code that surely differs from the issued one: 111111 when the issued code
        // is 000000, otherwise 000000.
        type(binding, R.id.validate_code_et, "000000".equals(code) ? "111111" : "000000");
        binding.findViewById(R.id.login_btn).performClick();
        waitFor("the message", () -> "验证码错误".equals(toast()));
        assertEquals(MOBILE, onServer("mobile"));
        assertFalse(binding.isFinishing());

        // Dropping the token from the server's token table makes the next request from the screen
        // unauthorised, which drives the expired-login path.
        synchronized (server) {
            server.state().getAsJsonObject("tokens").remove("token-M1001");
        }
        type(binding, R.id.validate_code_et, code);
        binding.findViewById(R.id.login_btn).performClick();
        // peek does not consume the intent, so the started activity can still be read in the
        // assertion that follows.
        waitFor("the user centre", () -> shadowOf(binding).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户信息过期，请重新登录", toast());
        // The expired login clears the stored user, and the mobile on the server is still the old
        // one.
        assertNull(TMSharedPUtil.getTMUser(app));
        assertEquals(MOBILE, onServer("mobile"));
    }

    @Test
    public void switchingWeChatOnBindsItAndSwitchingItOffUnbindsIt() throws Exception {
        PersonalDataActivity profile = openProfile();
        profile.findViewById(R.id.third_platform_binding).performClick();
        Activity bindings = follow(profile);
        assertEquals(PcBindingThirdAccoutActivity.class, bindings.getClass());
        SwitchCompat wechat = bindings.findViewById(R.id.wechat_switch);
        assertFalse(wechat.isChecked());
        assertEquals("+5", text(bindings, R.id.wechat_point));
        assertEquals("+5", text(bindings, R.id.weibo_point));

        wechat.performClick();
        // Waits for both the server's wx id and the 成功 toast, since either can arrive first.
        waitFor("the binding", () -> !onServer("wx").isEmpty() && "成功".equals(toast()));
        assertTrue(wechat.isChecked());
        assertEquals(onServer("wx"), TMSharedPUtil.getTMUser(app).getWx());
        assertEquals("token-M1001", TMSharedPUtil.getTMToken(app));
        assertEquals(View.GONE, bindings.findViewById(R.id.wechat_point_ll).getVisibility());
        assertEquals("已绑定 微信", text(profile, R.id.third_platform_binded));

        // Clears the first 成功 toast so the unbinding wait cannot pass on the old one.
        ShadowToast.reset();
        wechat.performClick();
        waitFor("the unbinding", () -> onServer("wx").isEmpty() && "成功".equals(toast()));
        assertFalse(wechat.isChecked());
        assertEquals("", TMSharedPUtil.getTMUser(app).getWx());
        assertEquals("", text(profile, R.id.third_platform_binded));
    }

    @Test
    public void logoutClearsTheUserAndCloses() throws Exception {
        PersonalDataActivity profile = openProfile();
        // Logout needs no idle: the stored user is cleared and the screen is finishing as soon as
        // the click returns.
        profile.findViewById(R.id.logout_rl).performClick();
        assertNull(TMSharedPUtil.getTMUser(app));
        assertTrue(profile.isFinishing());
    }
}
