/*
 * Drives the splash screen under Robolectric against the shared mock server, whose JSON state a
 * test may edit before launching. After launch, each test waits until the config file is written
 * and the countdown is clickable. It then idles the scheduler in steps to see which screen starts
 * next. That is the main screen after the start config's duration, an update dialog when
 * core_releases carries a newer version, the user centre when requests come back with code 501, or
 * the ad page when its image is tapped. Started intents are read off the activity's shadow, and
 * each read removes one.
 */
package com.pelnelix.ventures.simplenew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.UserCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's splash: app config, start config in turn, update check, ad page. */
public class SplashTest extends AppTestBase {

    /**
     * Reads and removes the next intent the activity started, giving its class name or null when
     * nothing was started; two calls in a row never see the same intent.
     */
    private String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Launches the splash and waits until the config and the start config have answered. */
    private SplashActivity splash() {
        SplashActivity splash = launch(SplashActivity.class);
        View countdown = splash.findViewById(R.id.countdownProgressView);
        // Polls until config.json exists in the files directory and the countdown view has a click
        // listener; the timings the tests check are counted from here.
        waitFor("config.json and the countdown", () -> new File(app.getFilesDir(), "config.json").exists()
                && countdown.hasOnClickListeners());
        return splash;
    }

    private void release(int version, int force) {
        // The release's update_url points at the mock server's /app.apk, so a forced update's
        // download intent can be compared with server.baseUrl() + "/app.apk".
        JsonObject release = JsonParser.parseString("{\"platform\":\"Android\",\"update_url\":\"" + server.baseUrl()
                + "/app.apk\"}").getAsJsonObject();
        // The tests pass version 2, which the splash treats as newer, and is_force 0 for a normal
        // update or 1 for a forced one.
        release.addProperty("version", version);
        release.addProperty("is_force", force);
        // Appended to the served core_releases array, so the launch that follows sees it.
        server.state().getAsJsonArray("core_releases").add(release);
    }

    @Test
    public void storesTheConfigAndThemeColourAndTheStartIdAndCountsDownItsDuration() {
        // With no start_id stored, the splash applies start config 1 and stores that id.
        SplashActivity splash = splash();
        assertEquals("#d81e06", TMSharedPUtil.getTMThemeColor(app));
        assertEquals(1, TMSharedP.getInt(app, "tm_sp", "start_id"));
        assertNull("no update for version 1", ShadowAlertDialog.getLatestAlertDialog());
        // No screen has started 2500 ms after the waits, but one has by 3500 ms, so this start
        // config's countdown ends between the two.
        idleFor(2500);
        assertNull(nextScreen(splash));
        idleFor(1000);
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStoredStartIdBringsTheNextStartConfigAndItsDuration() {
        // A stored start_id of 1 makes the splash fetch id 2, whose show_duration of 5 moves the
        // switch to between 4500 and 5500 ms.
        TMSharedP.putInt(app, "tm_sp", "start_id", 1);
        SplashActivity splash = splash();
        assertEquals(2, TMSharedP.getInt(app, "tm_sp", "start_id"));
        idleFor(4500);
        assertNull("show_duration 5", nextScreen(splash));
        idleFor(1000);
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aNormalUpdateCanBePutOffAndTheSplashGoesOn() {
        release(2, 0);
        SplashActivity splash = splash();
        // The dialog appears only once the release list has answered, so the test polls for it
        // instead of checking right after launch.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本更新", shadowOf(dialog).getMessage());
        // The negative button puts the update off, and the countdown still reaches the main screen
        // within 3500 ms.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(3500);
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aForcedUpdateKeepsTheUserOnTheSplashUntilTheyGoUpdate() {
        release(2, 1);
        SplashActivity splash = splash();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要更新才能使用本软件", shadowOf(dialog).getMessage());
        // A forced update's dialog cannot be cancelled; even 5000 ms later, a tap on the countdown
        // starts no screen.
        assertFalse(shadowOf(dialog).isCancelable());
        idleFor(5000);
        splash.findViewById(R.id.countdownProgressView).performClick();
        assertNull(nextScreen(splash));
        // The positive button starts an ACTION_VIEW intent on the release's update_url and
        // finishes the splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "/app.apk", download.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedReleaseTheAppAlreadyHasDoesNotHoldTheSplash() {
        // Marks the seeded release at index 0 as forced; like the first test, it brings no dialog,
        // so is_force alone does not hold the splash.
        server.state().getAsJsonArray("core_releases").get(0).getAsJsonObject().addProperty("is_force", 1);
        SplashActivity splash = splash();
        idleFor(3500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void anExpiredUserOpensTheUserCentreAndTheMainScreenOnlyOnceTheUserIsBack() throws Exception {
        MockWebServer expired = new MockWebServer();
        // Queues three answers with code 501 on a separate server.
        for (int i = 0; i < 3; i++) expired.enqueue(new MockResponse().setBody("{\"code\":501,\"msg\":\"x\"}"));
        expired.start();
        JsonObject base = JsonParser.parseString(TMSharedPUtil.getTMBaseConfigString(app)).getAsJsonObject();
        // Points the stored base config's domain at that server without its trailing slash, so
        // host:port/ becomes host:port.
        base.addProperty("domain", expired.url("/").toString().replaceAll("/$", ""));
        TMSharedPUtil.saveTMBaseConfig(app, base.toString());
        SplashActivity splash = launch(SplashActivity.class);
        // Peeks rather than reads, so the wait does not consume the user centre's intent.
        waitFor("the user centre", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent userCentre = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), userCentre.getComponent().getClassName());
        idleFor(5000);
        assertNull("nothing opens over the user centre", nextScreen(splash));
        // Coming back from the user centre, even with RESULT_CANCELED, lets the splash go on to
        // the main screen after its countdown.
        shadowOf(splash).receiveResult(userCentre, Activity.RESULT_CANCELED, null);
        idleFor(3500);
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash));
        expired.shutdown();
    }

    @Test
    public void theAdPageShowsTheStartLinkAndItsBackOpensTheMainScreen() {
        SplashActivity splash = splash();
        ImageView image = splash.findViewById(R.id.second_launcher_iv);
        // Tapping the ad image finishes the splash and starts SplashWebActivity, which shows the
        // start config's link text.
        image.performClick();
        assertTrue(splash.isFinishing());
        Activity ad = follow(splash);
        assertEquals(SplashWebActivity.class, ad.getClass());
        assertTrue(texts(ad.getWindow().getDecorView()).contains("看湖尖"));
        // Back from the ad page opens the main screen rather than returning to the finished
        // splash.
        ad.onBackPressed();
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(ad));
        assertTrue(ad.isFinishing());
    }
}
