/*
 * Opens services by id from the host and checks what each one becomes: a fragment placed in
 * content_ll, a web page in an H5Fragment, or a screen that finishes with a toast. loaded waits
 * for the web fragment and reads the last URL its WebView was given, and url reads the expected
 * address from the server's stored services.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.usercenter.UserCenterNew2Fragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a service: a fragment by class name, an outside page, or a page that is told the user. */
public class ServiceTest extends NewsTestBase {

    private TMNewsNavigateActivity service(int id) {
        TMNewsNavigateActivity.navigate2Service(host(), id);
        return opened(TMNewsNavigateActivity.class);
    }

    private static Fragment content(TMNewsNavigateActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_ll);
    }

    private String loaded(TMNewsNavigateActivity screen) {
        waitFor("the page", () -> content(screen) instanceof H5Fragment);
        // The WebView is taken as the second child of the fragment's root view, so this relies on
        // that layout.
        return shadowOf((WebView) ((ViewGroup) content(screen).getView()).getChildAt(1)).getLastLoadedUrl();
    }

    private String url(int id) {
        return stored("news_services", "service_id", id).get("url").getAsString();
    }

    @Test
    public void aServiceOpensAsAFragmentAnOutsidePageOrAPageToldTheUser() {
        // Service 3 opens as a fragment with the title bar hidden; service 2 loads its stored URL
        // as given and shows its title.
        TMNewsNavigateActivity nativ = service(3);
        waitFor("the service's fragment", () -> content(nativ) != null);
        assertTrue(content(nativ) instanceof UserCenterNew2Fragment);
        assertEquals(View.GONE, nativ.findViewById(R.id.title_container).getVisibility());

        TMNewsNavigateActivity outside = service(2);
        assertEquals(url(2), loaded(outside));
        assertEquals("天气预报", texts(outside.findViewById(R.id.title)).trim());

        // Service 1 is told the user: logged out it gets "/undefined" appended, and for member
        // 1001 the URL gains "&user_id=1001/1001".
        assertEquals("logged out", url(1) + "/undefined", loaded(service(1)));
        logIn();
        assertEquals(url(1) + "&user_id=1001/1001", loaded(service(1)));
    }

    @Test
    public void aServiceThatCannotOpenSaysSoAndAnUnknownOneLeavesThePageEmpty() throws Exception {
        TMNewsNavigateActivity ocr = service(4);
        waitFor("the end of the screen", ocr::isFinishing);
        assertEquals("跳转失败", toast());

        // Nothing marks an unknown service as handled, so a fixed real pause and a looper run
        // stand in for a wait; the screen stays open with no content.
        TMNewsNavigateActivity unknown = service(99);
        Thread.sleep(300);
        idleFor(100);
        assertFalse(unknown.isFinishing());
        assertNull(content(unknown));

        // With the server stopped, even service 1 cannot be opened, and the screen finishes with
        // the same toast.
        server.stop();
        TMNewsNavigateActivity failed = service(1);
        waitFor("the end of the screen", failed::isFinishing);
        assertEquals("跳转失败", toast());
    }
}
