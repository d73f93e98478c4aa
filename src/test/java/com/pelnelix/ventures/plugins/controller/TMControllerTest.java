/*
 * Exercises the TMController plug-in through the Cordova bridge of a TMWebActivity that is built
 * before each test. exec calls the bridge as the page's cordova.exec would, with callback ids
 * TMController0, TMController1 and so on from the calls counter, and takes the last script
 * evaluated in the web view as the plug-in's answer. The test registers itself on the default
 * EventBus to record the message and touch events the plug-in posts, and any exception a
 * subscriber throws. After each test it unregisters and destroys the window, unless the test
 * already did so.
 */
package com.pelnelix.ventures.plugins.controller;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.UserCenterActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in as a page reaches it: through the web container's Cordova bridge and the page's callbacks. */
public class TMControllerTest extends AppTestBase {
    /**
     * The controller is kept so a test can destroy the window and closeWindow can tell whether
     * that already happened.
     */
    private ActivityController<TMWebActivity> window;
    private WebView web;
    /**
     * What was posted, in order: action:message strings, touch:data strings, or a subscriber's
     * exception.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Numbers the callback ids; JUnit makes a new instance for each test, so each test's first
     * exec uses TMController0.
     */
    private int calls;

    @Subscribe
    public void onSend(TMSendMessageEvent event) {
        events.add(event.action + ":" + event.message);
    }

    @Subscribe
    public void onIntercept(TMInterceptTouchEvent event) {
        events.add("touch:" + event.data);
    }

    /**
     * A subscriber that throws shows up in the events list instead of failing unseen.
     */
    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        events.add(event.throwable);
    }

    @Before
    public void openWindow() {
        Intent intent = new Intent(app, TMWebActivity.class).putExtra("load_url", server.baseUrl() + "/h5/detail?type=1&id=1")
                .putExtra("config_xml", "config");
        window = Robolectric.buildActivity(TMWebActivity.class, intent).setup();
        // The web view is the first child of the activity's content view.
        web = (WebView) ((ViewGroup) window.get().findViewById(android.R.id.content)).getChildAt(0);
        // Registered after setup, so events posted while the window starts are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void closeWindow() {
        EventBus.getDefault().unregister(this);
        if (!window.get().isDestroyed()) window.destroy();
    }

    /** Calls the plug-in as the page's cordova.exec does and returns the script that answers the page, or null. */
    private String exec(String action, Object... args) {
        String id = "TMController" + calls++;
        // Taken before the call, so an unchanged last script, e.g. from an earlier exec, is not
        // taken for this call's answer.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        CordovaWebView bridge = (CordovaWebView) shadowOf(web).getJavascriptInterface(CordovaWebView.BRIDGE);
        // Arguments go over as a JSON array string, as cordova.exec passes them; idle then lets
        // any work posted to the main looper run.
        bridge.exec("TMController", action, id, new JSONArray(java.util.Arrays.asList(args)).toString());
        idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        // null means this call sent no script back, as for calls whose answer comes later or that
        // only start a screen.
        return answer == null || answer.equals(before) ? null : answer;
    }

    private Intent started() {
        return shadowOf(window.get()).getNextStartedActivity();
    }

    @Test
    public void theWindowShowsThePageWithThePlugIn() {
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=1", shadowOf(web).getLastLoadedUrl());
        // With no stored user, getUser answers the first id with a false status and an empty
        // message.
        assertEquals("cordova.callbackFromNative(\"TMController0\",false,\"\")", exec("getUser"));
    }

    @Test
    public void thePageOpensNativeScreensWebWindowsAndTheUserCentre() {
        // Opening a screen sends no script back, so exec returns null.
        assertNull(exec("openNativeInterface", UserCenterActivity.class.getName(), "{\"id\":3}"));
        Intent nativeScreen = started();
        assertEquals(UserCenterActivity.class.getName(), nativeScreen.getComponent().getClassName());
        // The second argument reaches the started screen as the multi_window_arguments extra.
        assertEquals("{\"id\":3}", nativeScreen.getStringExtra("multi_window_arguments"));

        String page = server.baseUrl() + "/h5/detail?type=2&id=1";
        assertNull("opened, so no error goes back", exec("openHtmlInterface", page, "config", ""));
        Intent html = started();
        assertEquals(TMWebActivity.class.getName(), html.getComponent().getClassName());
        assertEquals(page, html.getStringExtra("load_url"));
        // The started intent is built into a second window to check that it loads the page it was
        // given.
        TMWebActivity second = Robolectric.buildActivity(TMWebActivity.class, html).setup().get();
        WebView secondWeb = (WebView) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(secondWeb).getLastLoadedUrl());
        second.finish();

        assertNull(exec("openLoginInterface"));
        assertEquals(LoginByValidateCodeActivity.class, activityClass(started()));
        assertNull(exec("openUCMainInterface"));
        assertEquals(UserCenterActivity.class, activityClass(started()));
    }

    @Test
    public void theUserAndTheBaseConfigGoBackToThePage() {
        TMUser user = new TMUser();
        user.setToken("tk1");
        TMSharedPUtil.saveTMUser(app, user);
        // This is the test's first exec, so the id is TMController0; the status is true and the
        // stored token appears in the message.
        assertTrue(exec("getUser").matches("cordova.callbackFromNative\\(\"TMController0\",true,\".*tk1.*\"\\)"));
        // The base config's domain carries the port of this test's server.
        assertTrue(exec("getBaseConfig").contains("127.0.0.1:" + server.port()));
    }

    @Test
    public void theUserAndTheBaseConfigAreKnownActions() throws Exception {
        CordovaWebView bridge = (CordovaWebView) shadowOf(web).getJavascriptInterface(CordovaWebView.BRIDGE);
        TMController plugin = new TMController();
        plugin.initialize(window.get(), bridge);
        // A plug-in made directly, not through the page, returns true from execute for both
        // actions, which Cordova takes as a known action.
        assertTrue(plugin.execute("getUser", new JSONArray(), new CallbackContext("user", bridge)));
        assertTrue(plugin.execute("getBaseConfig", new JSONArray(), new CallbackContext("config", bridge)));
        plugin.onDestroy();
    }

    @Test
    public void messagesAndTouchesArePostedAndTheNativeAnswerGoesToTheMessage() {
        TMCallBackMessageEvent answer = new TMCallBackMessageEvent();
        answer.result = 0;
        answer.message = "unasked";
        EventBus.getDefault().post(answer);
        idle();
        // The answer posted before any message produced neither an event nor a script, so the list
        // is still empty.
        assertEquals("an answer before any message goes nowhere", "[]", events.toString());
        assertNull("the answer comes later", exec("sendMessage", "share", "hello"));
        assertNull(exec("interceptTouchEvent", "true"));
        assertEquals("[share:hello, touch:true]", events.toString());
        // The same event object is posted again with new values; the waiting message,
        // TMController0, gets this answer.
        answer.result = 1;
        answer.message = "cancelled";
        EventBus.getDefault().post(answer);
        idle();
        // A result of 1 gives the false status, and the message travels with it.
        assertEquals("cordova.callbackFromNative(\"TMController0\",false,\"cancelled\")", shadowOf(web).getLastEvaluatedJavascript());
        // interceptTouchEvent used TMController1, so this third exec waits under TMController2;
        // result 0 below gives the true status.
        exec("sendMessage", "share", "again");
        answer.result = 0;
        answer.message = "done";
        EventBus.getDefault().post(answer);
        idle();
        assertEquals("cordova.callbackFromNative(\"TMController2\",true,\"done\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void unknownActionsAndMissingArgumentsAreErrorsAndClosingTheWindowUnregisters() {
        // Unknown actions and too few arguments are answered at once with a false status.
        assertTrue(exec("share").contains(",false,\"invalid action: TMController.share\""));
        assertTrue(exec("sendMessage", "only-one").contains(",false,\"bad arguments"));
        // A class that does not exist starts nothing and sends no script back.
        assertNull(exec("openNativeInterface", "com.example.Missing", ""));
        assertNull(started());
        // Some subscriber for answer events exists while the window lives, and none is left after
        // it is destroyed.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(TMCallBackMessageEvent.class));
        window.destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(TMCallBackMessageEvent.class));
    }
}
