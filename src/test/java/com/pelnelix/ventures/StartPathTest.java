/*
 * Drives the app's start under Robolectric: the stored base config, the splash screen with its
 * start image and countdown, the ad page opened from that image, the server answers that divert
 * the start (code 501, another code, an unreachable server), and the navigation screens built from
 * a stored config.json. Each test launches a screen through the base class's helpers and turns the
 * looper until the answer has been acted on. It then reads what the screen started, toasted or
 * showed. Tests that need other answers point the stored base config's domain at a MockWebServer
 * kept in a field, which the @After method shuts down; storeConfig writes config.json itself for
 * the navigation screens.
 */
package com.pelnelix.ventures;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.kanhujian.R;
import com.pelnelix.ventures.kanhujian.SplashActivity;
import com.pelnelix.ventures.kanhujian.SplashWebActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.navigation.TopNavigationActivity;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.UserCenterNew2Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, the splash and its ad page, and the main screen. */
public class StartPathTest extends AppTestBase {
    /**
     * Set only by answerAll; it stays null in tests that use the base class's server, hence the
     * null check in stopOther.
     */
    private MockWebServer other;

    @After
    public void stopOther() throws Exception {
        if (other != null) other.shutdown();
    }

    /** Points the app at a server that answers every call with the given body. */
    private void answerAll(String body) throws Exception {
        // A new server for each call; the @After method shuts down whichever one the field holds
        // last.
        other = new MockWebServer();
        // MockWebServer answers each request with the next queued response, so only the first four
        // requests get this body.
        for (int i = 0; i < 4; i++) other.enqueue(new MockResponse().setBody(body));
        other.start();
        pointAt(other.url("/").toString().replaceAll("/$", ""));
    }

    /**
     * Rewrites only the domain of the stored base config and keeps its other keys, so later reads
     * of the config reach the new address.
     */
    private void pointAt(String domain) {
        JsonObject base = new com.google.gson.Gson().fromJson(TMSharedPUtil.getTMBaseConfigString(app), JsonObject.class);
        base.addProperty("domain", domain);
        TMSharedPUtil.saveTMBaseConfig(app, base.toString());
    }

    /**
     * The splash writes this file once it has the config, and storeConfig writes it for the
     * navigation tests.
     */
    private File configFile() {
        return new File(app.getFilesDir(), "config.json");
    }

    @Test
    public void appStartStoresTheBaseConfigAndSetsUpSharing() {
        // Nothing is launched: these checks read what the application's own start stored and set
        // up before the test body ran.
        assertTrue(TMSharedPUtil.getTMBaseConfigString(app).contains("thirdPlatform"));
        assertEquals("kanhujian", TMSharedPUtil.getTMBaseConfig(app).getSiteCode());
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).isClientValid());
    }

    @Test
    public void splashStoresTheConfigShowsTheStartImageAndCountsDownToTheMainScreen() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        ImageView image = splash.findViewById(R.id.second_launcher_iv);
        // The config file and the image arrive through background work, so waitFor keeps turning
        // the looper until both are there.
        waitFor("config.json and the start image", () -> configFile().exists() && image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap narrow = BitmapFactory.decodeFile("stubs/server/data/img/start_s.png");
        // The top-left pixel is compared with the file stubs/server/data/img/start_s.png, which
        // shows which of the served start images the splash picked for the emulated screen's
        // shape.
        assertEquals("a screen wider than 0.58 shows the _s image", narrow.getPixel(0, 0), shown.getPixel(0, 0));
        // Nothing is started yet: loading the image does not move on to the main screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Five seconds of looper time lets the countdown run out; getNextStartedActivity then
        // takes the intent off the shadow's list.
        idleFor(5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheCountdownOnceLoadedOpensTheMainScreenAtOnce() {
        SplashActivity splash = launch(SplashActivity.class);
        View countdown = splash.findViewById(R.id.countdownProgressView);
        waitFor("config.json", () -> configFile().exists());
        // performClick does nothing on a view without a click listener, so the test waits until
        // the countdown view has one.
        waitFor("the countdown to start", () -> countdown.hasOnClickListeners());
        countdown.performClick();
        // No looper time passes here, so the main screen was started by the click itself, not by
        // the countdown.
        assertEquals(BottomNavigationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheStartImageOpensTheAdPageWhoseBackOpensTheMainScreen() {
        SplashActivity splash = launch(SplashActivity.class);
        ImageView image = splash.findViewById(R.id.second_launcher_iv);
        waitFor("the start image", () -> image.getDrawable() != null);
        // follow launches the intent the splash started, so the ad page runs its own setup as it
        // would on a device.
        image.performClick();
        Activity ad = follow(splash);
        assertEquals(SplashWebActivity.class, ad.getClass());
        assertTrue(texts(ad.getWindow().getDecorView()).contains("看湖尖"));
        // The header's background must be a ColorDrawable, or the cast throws and the test errors;
        // its color is compared as an ARGB int.
        assertEquals(0xffd81e06, ((ColorDrawable) ad.findViewById(R.id.base_header_rl).getBackground()).getColor());
        // The web view is taken as the first child of the fragment_web container rather than by an
        // id.
        WebView web = (WebView) ((ViewGroup) ad.findViewById(R.id.fragment_web)).getChildAt(0);
        // The ad page's address is built on the server's base URL, so it changes with the port
        // each test's server gets.
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=1", shadowOf(web).getLastLoadedUrl());
        ad.findViewById(R.id.back_rl).performClick();
        assertEquals(BottomNavigationActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void code501ClearsTheUserAndOpensTheUserCentre() throws Exception {
        // A stored user with a token, so the test can show that a 501 answer removes it.
        TMUser user = new TMUser();
        user.setToken("old");
        TMSharedPUtil.saveTMUser(app, user);
        answerAll("{\"code\":501,\"msg\":\"x\"}");
        SplashActivity splash = launch(SplashActivity.class);
        // peek leaves the intent on the shadow's list, so getNextStartedActivity below still
        // returns it.
        waitFor("the user centre", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户信息过期，请重新登录", toast());
        assertNull(TMSharedPUtil.getTMUser(app));
    }

    @Test
    public void code501OpensTheMainScreenOnlyOnceTheUserIsBackFromTheUserCentre() throws Exception {
        // No user is stored here, and the 501 answer still opens the user centre.
        answerAll("{\"code\":501,\"msg\":\"x\"}");
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the user centre", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Kept so the result below can be given for this very request.
        Intent userCentre = shadowOf(splash).getNextStartedActivity();
        // Five seconds is as long as the plain splash path takes to start the main screen, yet
        // nothing may open while the user centre is up.
        idleFor(5000);
        assertNull("nothing opens over the user centre", shadowOf(splash).getNextStartedActivity());
        // receiveResult delivers the result for the intent the splash started, as if the user had
        // left the user centre.
        shadowOf(splash).receiveResult(userCentre, Activity.RESULT_CANCELED, null);
        // The main screen may follow only after a delay, so the looper clock runs on again.
        idleFor(5000);
        assertEquals(BottomNavigationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherCodeShowsItsMessage() throws Exception {
        answerAll("{\"code\":400,\"msg\":\"站点已关闭\"}");
        launch(SplashActivity.class);
        // The toast comes only after the server's answer arrives, so it is polled rather than
        // checked once.
        waitFor("the message", () -> "站点已关闭".equals(toast()));
    }

    @Test
    public void aNetworkFailureShowsTheNoNetworkDialog() throws Exception {
        int closed;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening there, so the app's calls to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closed);
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无可用网络", shadowOf(dialog).getTitle());
        assertEquals("网骆错误", toast());
        // idle lets any work the click posted to the main looper run before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    /**
     * Writes config.json with a fixed theme color and the given tabs array, each entry naming a
     * fragment class by its full name.
     */
    private void storeConfig(String tabs) throws Exception {
        try (FileOutputStream out = new FileOutputStream(configFile())) {
            // Encoded as UTF-8 because the tab titles are not ASCII.
            out.write(("{\"config\":{\"themeColor\":\"0a7e3d\"},\"tabs\":" + tabs + "}").getBytes("UTF-8"));
        }
    }

    @Test
    public void theMainScreenShowsOneTabPerConfigEntry() throws Exception {
        storeConfig("[{\"title\":\"我的\",\"fragment\":\"" + UserCenterNew2Fragment.class.getName() + "\"},"
                + "{\"title\":\"网页\",\"fragment\":\"" + com.pelnelix.ventures.base.TMWebFragment.class.getName() + "\"}]");
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        LinearLayout tabs = main.findViewById(R.id.nav_tabs_ll);
        // One child in nav_tabs_ll for each entry in the tabs array.
        assertEquals(2, tabs.getChildCount());
        // The stored theme color gains a leading # compared with the file's 0a7e3d.
        assertEquals("#0a7e3d", TMSharedPUtil.getTMThemeColor(app));
        // Fragments are found under the tags tab0, tab1 and so on, in config order; only the first
        // is visible at start.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("tab0");
        Fragment second = main.getSupportFragmentManager().findFragmentByTag("tab1");
        assertTrue(first instanceof UserCenterNew2Fragment);
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());
        // Clicking the second tab swaps which fragment is hidden; idle runs the fragment
        // transaction posted to the main looper.
        tabs.getChildAt(1).performClick();
        idle();
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());
    }

    @Test
    public void theTopNavigationHasItsTabsAboveTheFragments() throws Exception {
        storeConfig("[{\"title\":\"我的\",\"fragment\":\"" + UserCenterNew2Fragment.class.getName() + "\"}]");
        FragmentActivity main = launch(TopNavigationActivity.class);
        View tabs = main.findViewById(R.id.nav_tabs_ll);
        View container = main.findViewById(R.id.nav_container);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tab0"));
        // The top edges are compared after layout: the row of tabs sits above the container that
        // holds the fragments.
        assertTrue(tabs.getTop() < container.getTop());
    }
}
