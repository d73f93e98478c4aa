/*
 * Opens seeded article 20 from the host as an H5Activity and drives it both through its buttons
 * and through the tmObj JavaScript interface, as the page would. report plays the page telling the
 * screen its star and reprint state, which the star and share buttons depend on, so tests report
 * before using them and again after a reload. Expected URLs are built from the item's stored
 * h5url, followed by the member id or "/undefined".
 */
package com.pelnelix.ventures.tm_qing_news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web article: its page, star, share and back; the page's tmObj bridge; the login gate. */
public class WebArticleTest extends NewsTestBase {
    private static final String LOGIN = "com.pelnelix.ventures.kanhujian.usercenter.login";

    /**
     * The stored page address of article 20, without the user suffix that the screen adds.
     */
    private String h5url() {
        return stored("news_items", "information_id", 20).get("h5url").getAsString();
    }

    private H5Activity article() {
        // The stored item is turned into an Information and handed to NavigateUtils.navigate,
        // which opens it on the web screen.
        NavigateUtils.navigate(host(), new Gson().fromJson(stored("news_items", "information_id", 20), Information.class));
        return opened(H5Activity.class);
    }

    private static WebView web(H5Activity article) {
        ViewGroup parent = (ViewGroup) article.getSupportFragmentManager().findFragmentById(R.id.common_content_ll).getView();
        // The WebView is the second child of the content fragment's root view.
        return (WebView) parent.getChildAt(1);
    }

    /** Calls the page's bridge, as the page's script would. */
    private Object bridge(H5Activity article, String method, Class<?>[] types, Object... args) throws Exception {
        // Looks up the object registered under "tmObj" on the WebView and calls the named method
        // by reflection with the given parameter types; setAccessible allows the call even when
        // the object's class is not public. The idle afterwards runs whatever the method posted to
        // the main thread.
        Object tmObj = shadowOf(web(article)).getJavascriptInterface("tmObj");
        Method m = tmObj.getClass().getMethod(method, types);
        m.setAccessible(true);
        Object result = m.invoke(tmObj, args);
        idle();
        return result;
    }

    private void report(H5Activity article, int starId, int reprint) throws Exception {
        // star_id 0 reports the article as not starred; is_reprint 1 lets it be shared and 0
        // refuses sharing, as the share test shows.
        bridge(article, "informationCallback", new Class<?>[]{String.class},
                "{\"information_id\":20,\"star_id\":" + starId + ",\"is_reprint\":" + reprint + ",\"type\":1}");
    }

    private static int icon(ImageView view) {
        // The resource id that the drawable was made from, which tells the white star from the
        // yellow one.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anArticleShowsItsPageAndIsStarredOnceLoggedIn() throws Exception {
        H5Activity article = article();
        assertEquals("县委召开春耕生产部署会", texts(article.findViewById(R.id.dc_title_tv)).trim());
        // Logged out, the page URL ends in "/undefined", and the star stays hidden until the page
        // reports.
        assertEquals(h5url() + "/undefined", web(article).getUrl());
        ImageView star = article.findViewById(R.id.star);
        assertEquals("hidden until the page reports itself", View.INVISIBLE, star.getVisibility());
        report(article, 0, 1);
        assertEquals(View.VISIBLE, star.getVisibility());

        // Clicking the star while logged out starts the login action; saving the user is enough
        // for the page to reload with "/1001", after which the page must report again.
        star.performClick();
        assertEquals("the login gate", LOGIN, shadowOf(article).getNextStartedActivity().getAction());
        logIn();
        assertEquals("reloaded for the user", h5url() + "/1001", web(article).getUrl());
        report(article, 0, 1);
        star.performClick();
        waitFor("the star", () -> "收藏成功".equals(toast()));
        // The newest star's paramStr is JSON holding the article's h5url, which is how the star
        // list reopens it.
        JsonArray stars = server.state().getAsJsonArray("stars");
        int all = stars.size();
        JsonObject androidInfo = stars.get(all - 1).getAsJsonObject().getAsJsonObject("extend").getAsJsonObject("androidInfo");
        assertEquals(h5url(), new Gson().fromJson(androidInfo.get("paramStr").getAsString(), JsonObject.class)
                .get("h5url").getAsString());
        assertEquals(R.mipmap.tm_qing_news_star_yellow, icon(star));
        // A second click unstars: the count goes back to all - 1 and the white icon returns.
        star.performClick();
        waitFor("the unstar", () -> "取消收藏成功".equals(toast()));
        assertEquals(all - 1, stars.size());
        assertEquals(R.mipmap.tm_qing_news_star_white, icon(star));
    }

    @Test
    public void sharingCountsAForwardAndBackWalksThePageHistoryFirst() throws Exception {
        H5Activity article = article();
        // After a report with is_reprint 0, share only shows a toast; with 1 it opens a chooser,
        // and picking item 0 counts one forward on the stored item.
        report(article, 0, 0);
        article.findViewById(R.id.share).performClick();
        assertEquals("不允许分享", toast());
        report(article, 0, 1);
        article.findViewById(R.id.share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("分享成功", toast());
        JsonObject item = stored("news_items", "information_id", 20);
        waitFor("the forward count", () -> item.has("forward_num") && item.get("forward_num").getAsInt() == 1);

        // Two history entries are pushed, article 20 and then article 21, so the first back
        // returns to article 20 without finishing, and the second, with no history left, finishes.
        String next = stored("news_items", "information_id", 21).get("h5url").getAsString() + "/undefined";
        shadowOf(web(article)).pushEntryToHistory(h5url() + "/undefined");
        web(article).loadUrl(next);
        shadowOf(web(article)).pushEntryToHistory(next);
        article.onBackPressed();
        assertEquals(h5url() + "/undefined", web(article).getUrl());
        assertFalse(article.isFinishing());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    @Test
    public void theBridgeOpensPicturesAndLoginAndGivesTheUserToOwnPagesOnly() throws Exception {
        H5Activity article = article();
        // Logged out, getTMUser gives an empty string; logged in, it gives the user as JSON.
        assertEquals("", bridge(article, "getTMUser", new Class<?>[0]));
        logIn();
        assertEquals(1001, new Gson().fromJson((String) bridge(article, "getTMUser", new Class<?>[0]), JsonObject.class)
                .get("member_id").getAsInt());
        // The screens the bridge starts are read from host()'s shadow: pictures 40 and 1 open the
        // photo set, the video callback opens the video screen, and an id of 0 is refused with a
        // toast.
        bridge(article, "imagesDetailCallback", new Class<?>[]{int.class, int.class}, 40, 1);
        Intent photos = shadowOf(host()).getNextStartedActivity();
        assertEquals(TMNewsPhotosActivity.class.getName(), photos.getComponent().getClassName());
        bridge(article, "videoDetailCallback", new Class<?>[]{int.class}, 1);
        assertTrue(shadowOf(host()).getNextStartedActivity().getComponent().getClassName().endsWith("VideoPlayDetailActivity"));
        bridge(article, "imagesDetailCallback", new Class<?>[]{int.class, int.class}, 0, 1);
        assertEquals("参数错误", toast());
        bridge(article, "goToLogin", new Class<?>[0]);
        assertEquals(LOGIN, shadowOf(host()).getNextStartedActivity().getAction());

        // An outside page gets its URL exactly as given, with no user suffix, and getTMUser
        // returns an empty string there even while logged in.
        NavigateUtils.navigate2ExternalH5(host(), "外部", h5url(), null);
        H5Activity outside = opened(H5Activity.class);
        assertEquals("an outside page is loaded as given", h5url(), web(outside).getUrl());
        assertEquals("and is not told the user", "", bridge(outside, "getTMUser", new Class<?>[0]));
    }

    @Test
    public void aStarredArticleReopensFromTheMembersStarList() throws Exception {
        // The starred article appears first in the member's star list, and clicking it reopens the
        // web screen on the member's URL.
        logIn();
        H5Activity article = article();
        report(article, 0, 1);
        article.findViewById(R.id.star).performClick();
        waitFor("the star", () -> "收藏成功".equals(toast()));

        UserCollectionActivity stars = launch(UserCollectionActivity.class);
        ListView rows = stars.findViewById(com.pelnelix.ventures.usercenter.R.id.collection_list);
        waitFor("the article first", () -> rows.getChildCount() > 0 && "县委召开春耕生产部署会".equals(
                texts(rows.getChildAt(0).findViewById(com.pelnelix.ventures.usercenter.R.id.txt_content)).trim()));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        H5Activity again = (H5Activity) follow(stars);
        assertFalse(again.isFinishing());
        assertEquals(h5url() + "/1001", web(again).getUrl());
        // A paramStr that is not valid JSON makes the screen show a toast and finish.
        H5Activity broken = launch(H5Activity.class, new Intent(app, H5Activity.class).putExtra("paramStr", "{"));
        assertEquals("参数错误", toast());
        assertTrue(broken.isFinishing());
    }
}
