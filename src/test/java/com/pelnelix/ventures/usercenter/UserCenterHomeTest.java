/*
 * Robolectric tests for the user-centre home and the screens it opens, run against the base
 * class's stub server. Logging in is simulated by storing the server's first seeded user with a
 * known token, and an expired login by storing a token the server does not know. Some tests switch
 * BASE_URL to a MockWebServer held in other, which is shut down after the test, or to a closed
 * port, to produce error codes, network failures and late replies. The tab tests write a
 * config.json naming the home fragments a BottomNavigationActivity should host as 我的 tabs, then
 * launch it. Images are checked by comparing the centre pixel of a view's bitmap with the same
 * file decoded from the stub server's data folder.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre home, its settings, sign-in for points, the about menu and its pages, and the older homes as tabs. */
public class UserCenterHomeTest extends AppTestBase {
    /**
     * A second server that only some tests start, for canned or delayed answers; it stays null
     * otherwise, so the After hook skips it.
     */
    private MockWebServer other;

    @After
    public void stopOther() throws Exception {
        if (other != null) other.shutdown();
    }

    private JsonObject seeded() {
        // Returns the live first user, so edits made to it change what the server answers.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private void logIn() {
        // Copies the seeded JSON into a TMUser and stores it with the token the server accepts.
        TMUser user = new Gson().fromJson(seeded(), TMUser.class);
        user.setToken("token-M1001");
        TMSharedPUtil.saveTMUser(app, user);
    }

    /** A stored user whose token the server no longer knows. */
    private void logInExpired() {
        // Stores the user normally, reads it back and saves it again with a token the server does
        // not recognise.
        logIn();
        TMUser user = TMSharedPUtil.getTMUser(app);
        user.setToken("expired");
        TMSharedPUtil.saveTMUser(app, user);
    }

    private UserCenterActivity home() {
        // idle runs the work the start queued on the main looper before the test inspects the
        // screen.
        UserCenterActivity home = launch(UserCenterActivity.class);
        idle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Class<?> started(Activity from) {
        // Consumes the next started intent; returns null when nothing was started, otherwise the
        // activity class the intent targets.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : activityClass(next);
    }

    private static int centre(Drawable drawable) {
        // A null or non-bitmap drawable gives 0, so a wait on the centre pixel keeps polling until
        // a loaded bitmap is in place.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int served(String image) {
        // The path is relative to the working directory, which is where the stub server's image
        // files live.
        Bitmap bitmap = BitmapFactory.decodeFile("stubs/server/data/img/" + image);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The banner page on screen. */
    private View shown(ViewPager pager) {
        // idle applies the layout after a page change; the page whose left edge equals the pager's
        // scroll offset is the one on screen.
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private void setSignDates(String... dates) {
        // Replaces the seeded user's sign_dates with the given ISO dates, under the server's
        // monitor.
        synchronized (server) {
            JsonArray list = new JsonArray();
            for (String date : dates) list.add(date);
            seeded().add("sign_dates", list);
        }
    }

    private void answerAll(String body) throws Exception {
        other = new MockWebServer();
        // Eight identical replies are queued so that every request the home makes while under test
        // gets the same answer.
        for (int i = 0; i < 8; i++) other.enqueue(new MockResponse().setBody(body));
        other.start();
        TMServerConfig.BASE_URL = other.url("/").toString().replaceAll("/$", "");
    }

    /** The main screen with the current home as its tab, as the app starts it. */
    private Activity userTab() throws Exception {
        // The config must be on disk before the launch, since the main screen builds its tabs from
        // it at start.
        storeConfig(UserCenterNew2Fragment.class);
        Activity main = launch(BottomNavigationActivity.class);
        idle();
        return main;
    }

    /** The app config with a 我的 tab for each home. */
    private void storeConfig(Class<?>... homes) throws Exception {
        // One tab object per class, in argument order; for UserCenterNew2Fragment alone this
        // writes {"config":{"themeColor":"0a7e3d"},"tabs":[{"title":"我的","fragment":"<its class
        // name>"}]}.
        JsonArray tabs = new JsonArray();
        for (Class<?> home : homes) {
            JsonObject tab = new JsonObject();
            tab.addProperty("title", "我的");
            tab.addProperty("fragment", home.getName());
            tabs.add(tab);
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "config.json"))) {
            out.write(("{\"config\":{\"themeColor\":\"0a7e3d\"},\"tabs\":" + tabs + "}").getBytes("UTF-8"));
        }
    }

    @Test
    public void loggedOutTheHomeOffersLoginAndItsBackButtonCloses() {
        UserCenterActivity home = home();
        assertEquals("注册/登录", text(home, R.id.login_btn));
        assertEquals(View.GONE, home.findViewById(R.id.logined_content).getVisibility());
        // Logged out, the avatar gets no click listener, so it cannot open personal data.
        assertFalse(home.findViewById(R.id.avatar_iv).hasOnClickListeners());
        home.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginByValidateCodeActivity.class, started(home));
        home.findViewById(R.id.back_tv).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedInTheHomeShowsTheMemberHisCountsAndSignStateAndThePointsRow() {
        LocalDate today = LocalDate.now();
        // Signing yesterday and today is what should make the home show a two-day streak.
        setSignDates(today.minusDays(1).toString(), today.toString());
        logIn();
        UserCenterActivity home = home();
        ImageView avatar = home.findViewById(R.id.avatar_iv);
        View background = home.findViewById(R.id.uc_background_iv);
        // The counts and streak come from member info fetched after the start, so all four
        // conditions are polled together rather than asserted once.
        waitFor("the member's data", () -> "2 收藏".equals(text(home, R.id.logined_collect))
                && "3 历史".equals(text(home, R.id.logined_history))
                && "已连续签到2天".equals(text(home, R.id.sign_tv))
                && home.findViewById(R.id.point_new_ll).getVisibility() == View.VISIBLE);
        assertEquals("湖边人", text(home, R.id.login_btn));
        assertEquals(View.VISIBLE, home.findViewById(R.id.logined_content).getVisibility());
        waitFor("the avatar and the background picture", () -> centre(avatar.getDrawable()) == served("avatar1.png")
                && centre(background.getBackground()) == served("uc_background.png"));
        // Logged in, the avatar opens personal data.
        avatar.performClick();
        assertEquals(PersonalDataActivity.class, started(home));
    }

    @Test
    public void thePointsRowStaysHiddenWhenTheServerHasSigningOff() {
        synchronized (server) {
            // With signing switched off on the server, the points row must stay hidden.
            server.state().getAsJsonObject("point_config").addProperty("signSwitch", false);
        }
        logIn();
        UserCenterActivity home = home();
        // Waiting for the point config and then idling lets the screen act on it; checking earlier
        // could pass only because the row starts hidden.
        waitFor("the member info", () -> MemberInfo.getInstance().getPointConfig() != null);
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.point_new_ll).getVisibility());
    }

    @Test
    public void theBannerShowsTheServersAdsAndOnlyAFormZeroAdOpensItsPage() {
        synchronized (server) {
            // Status 1 on the third ad must make its page click start nothing, while the first ad
            // opens its detail page.
            server.state().getAsJsonArray("ads").get(2).getAsJsonObject().addProperty("status", 1);
        }
        UserCenterActivity home = home();
        ViewPager pager = find(home.findViewById(R.id.new_user_center_banner), ViewPager.class);
        waitFor("the ads", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        shown(pager).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        pager.setCurrentItem(0, false);
        ImageView first = (ImageView) shown(pager);
        waitFor("the first ad's picture", () -> centre(first.getDrawable()) == served("banner1.png"));
        first.performClick();
        Activity ad = follow(home);
        assertEquals(UserCenterAdvActivity.class, ad.getClass());
        idle();
        // The ad page's WebView is expected to load the detail URL on the stub server with type=1
        // and id=2.
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=2",
                shadowOf(find(ad.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theLinksOpenTheirScreens() {
        logIn();
        UserCenterActivity home = home();
        int[] links = {R.id.logined_collect, R.id.logined_history, R.id.weidu_new, R.id.about_us_rl_new};
        Class<?>[] screens = {UserCollectionActivity.class, PcUserHistoryActivity.class, PcWeiduNewActivity.class,
                PcAboutActivity.class};
        // Each click is checked by consuming exactly one started intent, so a link that starts two
        // screens would break the next pair.
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            assertEquals(screens[i], started(home));
        }
    }

    @Test
    public void theNewsTipsPageOpensFromTheHomeWithItsFeedUnderTheFeedsTitleBarAlone() {
        UserCenterActivity home = home();
        home.findViewById(R.id.about_us_rl_new_baoliao).performClick();
        Activity tips = follow(home);
        assertEquals(PcUserThreeFragmentActivity.class, tips.getClass());
        idle();
        // The tips screen hides its own header and shows only the feed's title bar, holding a
        // single fragment of the feed's class.
        assertEquals(View.GONE, tips.findViewById(R.id.base_header_rl).getVisibility());
        assertTrue(tips.findViewById(hlhj.fhp.burst.R.id.loTittle).isShown());
        assertEquals(1, ((ViewGroup) tips.findViewById(R.id.uc_three_fragment_container)).getChildCount());
        assertEquals(hlhj.fhp.burst.fragment.BurstFgm.class,
                ((PcUserThreeFragmentActivity) tips).getSupportFragmentManager().findFragmentById(R.id.uc_three_fragment_container).getClass());
    }

    @Test
    public void theSwitchesAreStoredAndComeBackOnANewScreen() {
        UserCenterActivity first = home();
        int[] ids = {R.id.push_sw, R.id.onlyWiFiLoadImg, R.id.listVideoAutoPlay};
        boolean[] was = new boolean[ids.length];
        // Records each switch's state, then flips it; the stored preferences must hold the
        // opposite, and a fresh home must read them back.
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat sw = first.findViewById(ids[i]);
            was[i] = sw.isChecked();
            sw.performClick();
        }
        assertEquals(!was[0], TMSharedPUtil.getTMPush(app));
        assertEquals(!was[1], TMSharedPUtil.getTMOnlyWiFiLoad(app));
        assertEquals(!was[2], TMSharedPUtil.getTMListVideoAutoPlay(app));
        UserCenterActivity second = home();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!was[i], ((SwitchCompat) second.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void theCacheSizeShowsAndClearingEmptiesTheCache() throws Exception {
        // A 3 MB file of zeros in the cache makes the size line end in MB; after clearing it must
        // not, and the file must be gone.
        File cached = new File(app.getCacheDir(), "pages/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        UserCenterActivity home = home();
        waitFor("the cache size", () -> text(home, R.id.cache_size_tv).endsWith("MB"));
        home.findViewById(R.id.clear_cache_rl).performClick();
        waitFor("the cleared size", () -> !text(home, R.id.cache_size_tv).endsWith("MB"));
        assertFalse(cached.exists());
    }

    @Test
    public void signingInShowsTheRewardAndTheServerCountsTheDay() {
        logIn();
        UserCenterActivity home = home();
        // The sign-in row lives in the points row, which appears only after member info arrives.
        waitFor("the points row", () -> home.findViewById(R.id.point_new_ll).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.sign_in_ll).performClick();
        Activity sign = follow(home);
        assertEquals(MemberSignInActivity.class, sign.getClass());
        waitFor("the sign-in state", () -> "今天还没签到哦".equals(text(sign, R.id.sign_status_tv)));
        // idle lets the sign screen finish acting on the state it just loaded before the button is
        // pressed.
        idle();
        sign.findViewById(R.id.sign_btn).performClick();
        waitFor("the reward", () -> ShadowDialog.getLatestDialog() != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        // A first sign-in earns 2 points and starts a one-day streak, after which the button is
        // disabled.
        assertEquals("+2", ((TextView) reward.findViewById(R.id.text_point)).getText().toString());
        assertEquals("签到成功，获得2积分", ((TextView) reward.findViewById(R.id.text_content)).getText().toString());
        assertEquals("已连续签到1天", text(sign, R.id.sign_status_tv));
        assertFalse(sign.findViewById(R.id.sign_btn).isEnabled());
        synchronized (server) {
            assertTrue(seeded().getAsJsonArray("sign_dates").toString().contains(LocalDate.now().toString()));
            // 122 is the seeded points plus the 2 just earned, and today's date is added to the
            // server's sign_dates.
            assertEquals(122, seeded().get("point").getAsInt());
        }
        // The home, still open underneath, must update its streak on its own.
        waitFor("the home's sign state", () -> "已连续签到1天".equals(text(home, R.id.sign_tv)));
    }

    @Test
    public void signingAgainTheSameDayShowsTheServersRefusal() {
        logIn();
        Activity sign = launch(MemberSignInActivity.class);
        waitFor("the sign-in state", () -> "今天还没签到哦".equals(text(sign, R.id.sign_status_tv)));
        idle();
        // Today is marked signed on the server only after the screen has read its state, so the
        // button is still offered but the server refuses, and no reward dialog may appear.
        setSignDates(LocalDate.now().toString());
        sign.findViewById(R.id.sign_btn).performClick();
        waitFor("the refusal", () -> "今天已经签到过了".equals(toast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterLogoutTheSignInRowGoesAsOnAHomeOpenedLoggedOut() {
        logIn();
        UserCenterActivity home = home();
        waitFor("the points row", () -> home.findViewById(R.id.point_new_ll).getVisibility() == View.VISIBLE);
        // Logged in, the name button opens personal data; after logout there, the home must look
        // logged out and hide the points row.
        home.findViewById(R.id.login_btn).performClick();
        Activity personal = follow(home);
        idle();
        personal.findViewById(R.id.logout_rl).performClick();
        idle();
        assertEquals("注册/登录", text(home, R.id.login_btn));
        assertEquals(View.GONE, home.findViewById(R.id.point_new_ll).getVisibility());
    }

    @Test
    public void code501FromMemberInfoClearsTheUserAndOpensTheUserCentre() {
        // The unknown token should make member info answer 501, which clears the user, toasts and
        // restarts the user centre.
        logInExpired();
        UserCenterActivity home = home();
        waitFor("the user centre", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class, started(home));
        assertEquals("用户信息过期，请重新登录", toast());
        assertNull(TMSharedPUtil.getTMUser(app));
    }

    @Test
    public void afterA501TheHomeShowsLoggedOutAndItsNameOpensTheLogin() throws Exception {
        logInExpired();
        Activity home = userTab();
        // getNextStartedActivity consumes the user-centre intent, so started below sees only the
        // login screen opened by the click.
        waitFor("the user centre", () -> shadowOf(home).getNextStartedActivity() != null);
        assertEquals("注册/登录", text(home, R.id.login_btn));
        assertEquals(View.GONE, home.findViewById(R.id.logined_content).getVisibility());
        home.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginByValidateCodeActivity.class, started(home));
    }

    @Test
    public void aNewNicknameReachesTheHomeOnReturnFromPersonalData() throws Exception {
        logIn();
        Activity home = userTab();
        home.findViewById(R.id.login_btn).performClick();
        Activity personal = follow(home);
        idle();
        personal.findViewById(R.id.nick_name_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.diglog_nick_name_et)).setText("湖畔新名");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        waitFor("the saved nickname", () -> "修改成功".equals(toast()));
        // Finishing personal data and idling brings the tab host back, which must then show the
        // name saved on the server.
        personal.finish();
        idle();
        assertEquals("湖畔新名", text(home, R.id.login_btn));
    }

    @Test
    public void anotherCodeFromMemberInfoShowsItsMessage() throws Exception {
        logIn();
        // Member info gets code 400 with a message; the message is toasted, the user is kept and
        // nothing is started.
        answerAll("{\"code\":400,\"msg\":\"会员已停用\"}");
        UserCenterActivity home = home();
        waitFor("the message", () -> "会员已停用".equals(toast()));
        assertNotNull(TMSharedPUtil.getTMUser(app));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aNetworkFailureOfMemberInfoShowsTheNetworkError() throws Exception {
        logIn();
        // Nothing listens on the freed port, so member info fails at the network level and the
        // home shows its network-error toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            TMServerConfig.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
        home();
        waitFor("the network error", () -> "网骆错误".equals(toast()));
    }

    @Test
    public void theAboutMenuOpensEachPageAndAboutTxtShowsTheRawText() throws Exception {
        PcAboutActivity about = launch(PcAboutActivity.class);
        about.findViewById(R.id.feedback_rl).performClick();
        assertEquals(PcFeedInfoActivity.class, started(about));
        int[] rows = {R.id.privacy_rl, R.id.disclaimer_rl, R.id.about_article_rl};
        // Each row must start the article screen with its own type extra: privacy "1", disclaimer
        // "b", about article "a".
        String[] types = {"1", "b", "a"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent article = shadowOf(about).getNextStartedActivity();
            assertEquals(PcMianzheshenminActivity.class, activityClass(article));
            assertEquals(types[i], article.getStringExtra("type"));
        }
        about.findViewById(R.id.about_txt_rl).performClick();
        Activity txt = follow(about);
        assertEquals(AboutUsActivity.class, txt.getClass());
        // The about-text screen must show the stub server's About.txt exactly as it is, with no
        // formatting applied.
        String raw = new String(Files.readAllBytes(new File("stubs/server/data/About.txt").toPath()), StandardCharsets.UTF_8);
        waitFor("About.txt", () -> raw.equals(text(txt, R.id.about_us_content_tv)));
    }

    @Test
    public void theArticlePageShowsTheServersArticle() {
        PcAboutActivity about = launch(PcAboutActivity.class);
        about.findViewById(R.id.privacy_rl).performClick();
        Activity page = follow(about);
        // The title arrives with the article, so it is polled. The WebView must then have loaded
        // the privacy content from the server state as data with a base URL.
        waitFor("the article title", () -> "隐私政策".equals(text(page, R.id.title_tv)));
        JsonElement content;
        synchronized (server) {
            content = server.state().getAsJsonObject("pages").getAsJsonObject("privacy").get("content");
        }
        WebView web = page.findViewById(R.id.about_us_content_tv);
        assertEquals(content.getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Opens the feedback screen, lets it settle, types the message and submits, without waiting
     * for any reply.
     */
    private PcFeedInfoActivity feedback(String message) {
        PcFeedInfoActivity feedback = launch(PcFeedInfoActivity.class);
        idle();
        ((EditText) feedback.findViewById(R.id.yijiantext)).setText(message);
        feedback.findViewById(R.id.tijiao).performClick();
        return feedback;
    }

    @Test
    public void feedbackFromALoggedInUserIsStoredOnTheServer() {
        logIn();
        feedback("新闻字体太小");
        waitFor("the thanks", () -> "反馈意见提交成功".equals(toast()));
        synchronized (server) {
            // The first stored opinion must carry both the text and the member code of the
            // logged-in user.
            JsonObject stored = server.state().getAsJsonArray("opinions").get(0).getAsJsonObject();
            assertEquals("新闻字体太小", stored.get("message").getAsString());
            assertEquals("M1001", stored.get("member_code").getAsString());
        }
    }

    @Test
    public void emptyFeedbackShowsTheServersRefusal() {
        logIn();
        feedback("");
        waitFor("the refusal", () -> "请输入反馈内容".equals(toast()));
        synchronized (server) {
            // An empty message is refused by the server, not by the screen, and nothing is stored.
            assertEquals(0, server.state().getAsJsonArray("opinions").size());
        }
    }

    @Test
    public void feedbackFromALoggedOutUserAsksToLogInAndOpensTheUserCentre() {
        // Logged out, the toast and the user-centre start happen at once on submit, and no opinion
        // reaches the server.
        PcFeedInfoActivity feedback = feedback("新闻字体太小");
        assertEquals("请先登录", toast());
        assertEquals(UserCenterActivity.class, started(feedback));
        synchronized (server) {
            assertEquals(0, server.state().getAsJsonArray("opinions").size());
        }
    }

    @Test
    public void theOldestHomeAsATabShowsTheMemberNameAndLogsOut() throws Exception {
        logIn();
        storeConfig(UserCenterFragment.class);
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        idle();
        // The oldest home shows the member name, here the mobile, rather than the nickname; after
        // logout it shows the not-logged-in string and hides the logout row.
        assertEquals("13800000001", text(main, R.id.nick_name_tv));
        main.findViewById(R.id.logout_rl).performClick();
        assertNull(TMSharedPUtil.getTMUser(app));
        assertEquals(app.getString(R.string.common_not_login), text(main, R.id.nick_name_tv));
        assertEquals(View.GONE, main.findViewById(R.id.logout_rl).getVisibility());
    }

    @Test
    public void theOldestHomesWechatLoginStoresTheMemberAndShowsHimOnEveryHomeAndHisData() throws Exception {
        // Two homes are hosted as tabs, so one login must show up on both the oldest home and the
        // newest.
        storeConfig(UserCenterFragment.class, UserCenterNew2Fragment.class);
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        idle();
        main.findViewById(R.id.weichatThirhLogin).performClick();
        waitFor("the login", () -> TMSharedPUtil.getTMUser(app) != null);
        idle();
        TMUser user = TMSharedPUtil.getTMUser(app);
        // The stub server answers the WeChat login with this wx id and a token, which are stored
        // with the user.
        assertEquals("Wechat_wechat-appid", user.getWx());
        assertNotNull(user.getToken());
        assertEquals(user.getMember_name(), text(main, R.id.nick_name_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_rl).getVisibility());
        // The newest home is looked up by its fragment tag; its name and the MemberInfo point
        // config must both arrive after the login.
        View current = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        waitFor("the member on the current home", () -> "Wechat用户".equals(((TextView) current.findViewById(R.id.login_btn))
                .getText().toString()) && MemberInfo.getInstance().getPointConfig() != null);
        main.findViewById(R.id.personal_data_rl).performClick();
        assertEquals(PersonalDataActivity.class, follow(main).getClass());
    }

    @Test
    public void theMiddleHomeAsATabShowsTheNicknameAndLogsOut() throws Exception {
        logIn();
        storeConfig(UserCenterNewFragment.class);
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        idle();
        assertEquals("湖边人", text(main, R.id.nick_name_tv));
        main.findViewById(R.id.logout_rl).performClick();
        assertNull(TMSharedPUtil.getTMUser(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.one_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logout_rl).getVisibility());
    }

    @Test
    public void aMemberInfoFailureAnsweredAfterTheHomeIsClosedDoesNotCrashTheApp() throws Exception {
        logIn();
        // Every request waits on the latch, so member info can only fail with 500 after the home
        // has been destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        Set<String> served = ConcurrentHashMap.newKeySet();
        other = new MockWebServer();
        other.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                closed.await();
                served.add(request.getPath());
                return new MockResponse().setResponseCode(500);
            }
        });
        other.start();
        TMServerConfig.BASE_URL = other.url("/").toString().replaceAll("/$", "");
        // what a device's handler would close the app for: RxJava hands it the errors thrown in its callbacks
        List<Throwable> crashes = new ArrayList<>();
        // The handler collects errors instead of crashing, and the finally block restores RxJava's
        // global default so other tests are not affected.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ActivityController<UserCenterActivity> home = Robolectric.buildActivity(UserCenterActivity.class).setup();
            home.pause().stop().destroy();
            closed.countDown();
            waitFor("the failed member info", () -> served.contains("/member/Member/getMemberInfo?member_code=M1001"));
            // Fifty rounds of idling and 20 ms sleeps give the late failure time to reach any
            // main-thread callback before the checks run.
            for (int i = 0; i < 50; i++) {
                idleFor(10);
                Thread.sleep(20);
            }
        } finally {
            RxJavaPlugins.reset();
        }
        // No error may have reached RxJava, and no toast may have been shown for the closed
        // screen.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertNull(toast());
    }

    @Test
    public void theOldestHomesWechatLoginAnsweredAfterTheScreenIsClosedStillStoresTheMember() throws Exception {
        storeConfig(UserCenterFragment.class);
        ActivityController<BottomNavigationActivity> main = Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        idle();
        // The click and the destroy both run inside the server's monitor, the lock the tests take
        // around server state; the member must still be stored, with a 登录成功 toast, after the
        // screen is gone.
        synchronized (server) {
            main.get().findViewById(R.id.weichatThirhLogin).performClick();
            idle();
            main.pause().stop().destroy();
        }
        waitFor("the login", () -> TMSharedPUtil.getTMUser(app) != null && "登录成功".equals(toast()));
        assertEquals("Wechat_wechat-appid", TMSharedPUtil.getTMUser(app).getWx());
        assertNotNull(TMSharedPUtil.getTMUser(app).getToken());
    }

    @Test
    public void theMiddleHomesFactoryMakesTheMiddleHome() {
        // The factory must return this exact class and keep the very Bundle it was given as the
        // fragment's arguments.
        Bundle args = new Bundle();
        Fragment home = UserCenterNewFragment.newInstance(args);
        assertEquals(UserCenterNewFragment.class, home.getClass());
        assertSame(args, home.getArguments());
    }
}
