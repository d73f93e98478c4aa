/*
 * Drives the login screens through their views, starting them from intent actions as the app does,
 * and checks the user that TMSharedPUtil stores against the server's token map. RxJava's
 * computation scheduler is swapped for a TestScheduler before each test and reset after it, so the
 * SMS countdown and the click throttles move only when pass advances that clock together with the
 * looper. Server failures are produced by stopping the server during a test.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code, by password and by a third party, the privacy page, and the user centre's action. */
public class LoginTest extends AppTestBase {
    /**
     * The action that the news screens start for login; here it opens the SMS-code screen.
     */
    private static final String LOGIN = "com.pelnelix.ventures.kanhujian.usercenter.login";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own clock starting at
     * zero.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void fakeRxClock() {
        // Installed before any screen starts, so timers built on the computation scheduler run on
        // the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void realRxClock() {
        // Clears the scheduler handler and the other RxJava hooks, so later tests get the real
        // schedulers.
        RxJavaPlugins.reset();
    }

    /** Moves the countdown's and the throttles' clock, and the looper's, on by the seconds. */
    private void pass(long seconds) {
        // The Rx clock moves first so that its ticks fall due, then idleFor runs the looper for
        // the same span to deliver them to the views.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idleFor(seconds * 1000);
    }

    private Activity open(Intent intent) {
        // The screen class comes from activityClass(intent), so the test goes through the intent's
        // action rather than a named class.
        return launch(activityClass(intent), intent);
    }

    private LoginByValidateCodeActivity smsScreen() {
        return (LoginByValidateCodeActivity) open(new Intent(LOGIN));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The server maps each issued token to a member code; it is read under the server's monitor.
     */
    private String memberOfToken(String token) {
        synchronized (server) {
            return server.state().getAsJsonObject("tokens").get(token).getAsString();
        }
    }

    /**
     * Checks both that the stored user is the member and that the server gives its token to that
     * member.
     */
    private void assertLoggedIn(String memberCode) {
        TMUser user = TMSharedPUtil.getTMUser(app);
        assertEquals(memberCode, user.getMember_code());
        assertEquals(memberCode, memberOfToken(user.getToken()));
    }

    @Test
    public void smsCodeLoginCountsDownAndStoresTheUserWithItsToken() {
        LoginByValidateCodeActivity screen = smsScreen();
        Button send = screen.findViewById(R.id.validate_code_btn);
        type(screen, R.id.mobile_et, "13800000001");
        send.performClick();
        // The button is disabled once the send goes through, and pass(0) runs the first tick at
        // time zero, showing 60s. Each second lowers it by one: 59s after 1, 1s after 58 more, and
        // at 60 in all it shows its label again and is enabled.
        waitFor("the countdown", () -> !send.isEnabled());
        pass(0);
        assertEquals("60s", send.getText().toString());
        assertNotNull(server.lastCode("13800000001"));
        pass(1);
        assertEquals("59s", send.getText().toString());
        pass(58);
        assertEquals("1s", send.getText().toString());
        assertFalse(send.isEnabled());
        pass(1);
        assertEquals("验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        // The code typed in is the one the server recorded for that number.
        type(screen, R.id.validate_code_et, server.lastCode("13800000001"));
        screen.findViewById(R.id.login_btn).performClick();
        waitFor("the login", screen::isFinishing);
        assertLoggedIn("M1001");
    }

    @Test
    public void smsLoginErrorsShowTheirMessagesAndStoreNoUser() throws Exception {
        LoginByValidateCodeActivity screen = smsScreen();
        View send = screen.findViewById(R.id.validate_code_btn);
        View login = screen.findViewById(R.id.login_btn);
        // Local checks come first: an empty number, a number the format check rejects, and a
        // missing code; only the wrong code "000000" reaches the server. pass(1) lets a second go
        // by before the next send click, for the throttle.
        send.performClick();
        assertEquals("请输入手机号", toast());
        type(screen, R.id.mobile_et, "12800000001");
        pass(1);
        send.performClick();
        assertEquals("手机号格式不正确", toast());
        login.performClick();
        assertEquals("手机号格式不正确", toast());
        type(screen, R.id.mobile_et, "");
        login.performClick();
        assertEquals("请输入手机号", toast());
        type(screen, R.id.mobile_et, "13800000001");
        login.performClick();
        assertEquals("请输入验证码", toast());
        type(screen, R.id.validate_code_et, "000000");
        login.performClick();
        waitFor("the server's message", () -> "验证码错误".equals(toast()));
        // After the server refuses the code, no user is stored and the screen stays open.
        assertNull(TMSharedPUtil.getTMUser(app));
        assertFalse(screen.isFinishing());
        // With the server stopped, the send fails and the button is left enabled with its label
        // rather than counting down.
        server.stop();
        pass(1);
        send.performClick();
        waitFor("the failure", () -> "验证码发送失败".equals(toast()));
        assertTrue(send.isEnabled());
        assertEquals("验证码", ((TextView) send).getText().toString());
    }

    @Test
    public void thePasswordLinkLogsInWithTheRightPasswordAndClosesBothScreens() {
        // A good password login finishes both the password screen and the SMS screen it was opened
        // from.
        LoginByValidateCodeActivity sms = smsScreen();
        sms.findViewById(R.id.login_by_password_tv).performClick();
        Activity screen = follow(sms);
        assertEquals(LoginByPassWordActivity.class, screen.getClass());
        type(screen, R.id.mobile_et, "13800000001");
        type(screen, R.id.password_et, "123456");
        screen.findViewById(R.id.login_btn).performClick();
        waitFor("the login", screen::isFinishing);
        assertTrue(sms.isFinishing());
        assertLoggedIn("M1001");
    }

    @Test
    public void aWrongOrEmptyPasswordShowsItsMessageAndStoresNoUser() {
        // An empty password is caught on the screen; a wrong one goes to the server, whose message
        // comes back as a toast.
        LoginByPassWordActivity screen = launch(LoginByPassWordActivity.class);
        type(screen, R.id.mobile_et, "13800000001");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", toast());
        type(screen, R.id.password_et, "654321");
        pass(1);
        screen.findViewById(R.id.login_btn).performClick();
        waitFor("the server's message", () -> "手机号或密码错误".equals(toast()));
        assertNull(TMSharedPUtil.getTMUser(app));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWechatLoginPostsTheAccountAndStoresTheUserWithItsToken() {
        // The third-party button logs in without typing; the stored user carries the account's
        // nickname and wx value, and its token maps to its member code.
        LoginByValidateCodeActivity screen = smsScreen();
        screen.findViewById(R.id.weichatThirhLogin).performClick();
        waitFor("the login", screen::isFinishing);
        TMUser user = TMSharedPUtil.getTMUser(app);
        assertEquals("Wechat用户", user.getMember_nickname());
        assertEquals("Wechat_wechat-appid", user.getWx());
        assertEquals(user.getMember_code(), memberOfToken(user.getToken()));
    }

    @Test
    public void thePrivacyLinkShowsTheServersPrivacyArticle() {
        // The privacy page fetches its article: the title shows once it is loaded, and the body is
        // given to the WebView through loadDataWithBaseURL.
        LoginByValidateCodeActivity sms = smsScreen();
        sms.findViewById(R.id.validate_privacy_agreement).performClick();
        Activity page = follow(sms);
        assertEquals(PcMianzheshenminActivity.class, page.getClass());
        TextView title = page.findViewById(R.id.title_tv);
        waitFor("the article", () -> "隐私政策".equals(title.getText().toString()));
        WebView content = page.findViewById(R.id.about_us_content_tv);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("不会向第三方出售"));
    }

    @Test
    public void theUserCentreActionOpensTheUserCentre() {
        // The user centre's action opens UserCenterActivity with UserCenterNew2Fragment in its
        // container.
        Activity screen = open(new Intent("com.pelnelix.ventures.kanhujian.usercenter.UCMain"));
        assertEquals(UserCenterActivity.class, screen.getClass());
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.uc_fragment_container) instanceof UserCenterNew2Fragment);
    }
}
