/*
 * Starts the app's wxapi entry activity with the request-type extra that WeChat's handler reads,
 * and checks where each request type leads: a get request starts the splash, and a show request
 * toasts its ext info, with the entry activity finishing in both cases.
 */
package com.pelnelix.ventures.kanhujian.wxapi;

import android.content.Intent;

import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.kanhujian.SplashActivity;

import org.junit.Test;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's calls into the app, started as WeChat starts them: the exported wxapi activity. */
public class WXEntryActivityTest extends AppTestBase {

    private Intent fromWeChat(String type) {
        Intent intent = new Intent();
        // The component is set by class name built from the package name, so the intent addresses
        // the activity the way WeChat does.
        intent.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        return intent.putExtra(WechatHandlerActivity.EXTRA_REQ_TYPE, type);
    }

    @Test
    public void aMessageFromWeChatOpensTheApp() {
        WXEntryActivity entry = launch(WXEntryActivity.class, fromWeChat(WechatHandlerActivity.REQ_GET));
        assertEquals(SplashActivity.class, activityClass(shadowOf(entry).getNextStartedActivity()));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anAppMessageShowsItsExtInfo() {
        WXEntryActivity entry = launch(WXEntryActivity.class,
                fromWeChat(WechatHandlerActivity.REQ_SHOW).putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "news:12"));
        assertEquals("news:12", toast());
        assertTrue(entry.isFinishing());
    }
}
