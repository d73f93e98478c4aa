/*
 * Drives the second web page through its activity. The page registers itself as the tmObj
 * JavaScript interface, and nativePlayVideo shows and starts an inline player. The full-screen
 * button hands the same stream to VideoPlayActivity, while goToLogin and the share button leave
 * the page. Each test opens its own page on the stub server's detail address.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 the second web page with its bridge and share, J21 its full-screen video page. */
public class SecondWebTest extends LiveTestBase {

    private SecondWebActivity page() {
        String url = server.baseUrl() + "/application/tvradio/h5/detail.html?id=1";
        // The page takes its address from the url extra; the id extra of 1 matches that address's
        // query.
        return launch(SecondWebActivity.class, new Intent(app, SecondWebActivity.class).putExtra("url", url).putExtra("id", 1));
    }

    @Test
    public void thePagePlaysItsVideoThroughTheBridgeAndFullScreen() {
        SecondWebActivity page = page();
        ShadowWebView web = shadowOf(((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView());
        // The bridge object is the activity itself, so page scripts calling tmObj reach the same
        // methods these tests call directly, such as nativePlayVideo and goToLogin.
        assertSame(page, web.getJavascriptInterface("tmObj"));
        page.nativePlayVideo("rtmp://127.0.0.1/tv/1", "湖区综合频道");
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_fl).getVisibility());
        PLVideoView video = page.findViewById(R.id.PLVideoView);
        assertTrue(video.isPlaying());

        page.findViewById(R.id.full_screen).performClick();
        // The full-screen click must start VideoPlayActivity, and its player must carry the inline
        // stream's path and already be playing.
        VideoPlayActivity full = (VideoPlayActivity) follow(page);
        PLVideoView fullVideo = full.findViewById(R.id.PLVideoView);
        assertEquals("rtmp://127.0.0.1/tv/1", fullVideo.getVideoPath());
        assertTrue(fullVideo.isPlaying());

        page.findViewById(R.id.close_video).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.video_fl).getVisibility());
    }

    @Test
    public void thePageAsksForLoginAndSharesItsLink() {
        SecondWebActivity page = page();
        page.goToLogin();
        assertEquals("com.pelnelix.ventures.kanhujian.usercenter.login", started(page).getAction());
        page.findViewById(R.id.share_btn).performClick();
        shareToFirstPlatform();
        assertEquals("分享成功", toast());
    }

    @Test
    public void aClosedVideoStaysClosedWhenThePageComesBack() {
        String url = server.baseUrl() + "/application/tvradio/h5/detail.html?id=1";
        // Built through a controller, and without the id extra, so the test can step the page's
        // lifecycle by hand after it has gone to login.
        ActivityController<SecondWebActivity> shown = Robolectric.buildActivity(SecondWebActivity.class,
                new Intent(app, SecondWebActivity.class).putExtra("url", url)).setup();
        SecondWebActivity page = shown.get();
        page.nativePlayVideo("rtmp://127.0.0.1/tv/1", "湖区综合频道");
        idle();
        page.findViewById(R.id.close_video).performClick();
        page.goToLogin();
        shown.pause().stop().restart().start().resume();
        idle();
        // After the user closes the video and the page is stopped and restarted, the player must
        // stay stopped: coming back does not resume a closed video.
        assertFalse(((PLVideoView) page.findViewById(R.id.PLVideoView)).isPlaying());
    }
}
