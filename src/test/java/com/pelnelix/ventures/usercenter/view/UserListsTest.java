/*
 * Robolectric tests drive the user centre's three list screens against the shared mock server,
 * whose JSON state holds the stars, footprints and messages that each request reads. Each test
 * edits that state, stores a user with a chosen token and launches a screen. It then waits on the
 * ListView's adapter count and laid-out rows before it reads or taps a row. Every state edit
 * happens under the server's lock, and holding that lock across a launch holds back the screen's
 * answers until the block ends. A second server, created only by the failure test, serves canned
 * error answers through a changed base URL.
 */
package com.pelnelix.ventures.usercenter.view;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The user's lists: collections, reading history and messages, with paging and the pages they open. */
public class UserListsTest extends AppTestBase {
    /**
     * The login and failure tests loop over these screens in this order, and the failure test
     * queues one canned answer per entry.
     */
    private static final Class<?>[] LISTS = {UserCollectionActivity.class, PcUserHistoryActivity.class, PcWeiduNewActivity.class};
    /**
     * Only the failure test creates this server, so it stays null in every other test.
     */
    private MockWebServer other;

    @After
    public void stopOther() throws Exception {
        // Null unless the failure test ran, because no other test starts a second server.
        if (other != null) other.shutdown();
    }

    private void login(String token) {
        // Only the token varies between tests: the expiry test passes one the server treats as out
        // of date, and the others pass the member's own token.
        TMSharedPUtil.saveTMUser(app, new Gson().fromJson(
                "{\"member_code\":\"M1001\",\"mobile\":\"13800000001\",\"token\":\"" + token + "\"}", TMUser.class));
    }

    private JsonArray list(String key) {
        // Returns the live array inside the server state, so adding to it changes what the next
        // request returns.
        return server.state().getAsJsonArray(key);
    }

    private static ListView rows(Activity screen) {
        return screen.findViewById(R.id.collection_list);
    }

    private void waitForRows(ListView list, int count) {
        // Waits for laid-out children as well as the count, because row() reads child views and a
        // matching count can arrive before layout.
        waitFor(count + " rows", () -> list.getAdapter().getCount() == count && list.getChildCount() > 0);
    }

    private static View row(ListView list, int position) {
        // Turns an adapter position into a child index, so this only works for rows on screen; for
        // example, position 3 with first visible position 2 gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tap(ListView list, int position) {
        // Clicks the row's own view, so the screen's item listener gets the view it laid out for
        // that position.
        list.performItemClick(row(list, position), position, position);
    }

    private String openedUrl(Activity from) {
        // Follows the activity that the tap started, checks that it is the web page, and returns
        // the URL its WebView last loaded.
        Activity page = follow(from);
        assertEquals(PcUserCollectionWebActivity.class, page.getClass());
        return shadowOf((WebView) page.findViewById(R.id.about_us_content_tv)).getLastLoadedUrl();
    }

    /** Drags the list's spring box down from the top (refresh) or up from the bottom (load more), as a finger would. */
    private void pull(Activity screen, boolean down) {
        ListView list = rows(screen);
        // Selects the first row for a refresh or the last for load more, then waits until the list
        // can't scroll further that way, because a drag that starts mid-list would scroll rows
        // instead of stretching the spring box.
        list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
        waitFor("the list at its end", () -> !list.canScrollVertically(down ? -1 : 1));
        drag(screen.findViewById(R.id.springview), down);
    }

    /** Runs the looper for a second and fails if the condition stops holding. */
    private void holds(String what, BooleanSupplier condition) throws InterruptedException {
        // The window is one second of wall time; the condition is checked after every 10 ms of
        // looper time plus a 20 ms sleep, so a change at any point in that window fails the test.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idleFor(10);
            if (!condition.getAsBoolean()) fail(what);
            Thread.sleep(20);
        }
    }

    /**
     * Builds a star or footprint entry as the server stores it; the tests give id and source_id
     * the same number and order entries by create_time in seconds.
     */
    private static JsonObject item(int id, int type, int sourceId, String intro, long createTime) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("member_code", "M1001");
        o.addProperty("type", type);
        o.addProperty("source_id", sourceId);
        o.addProperty("intro", intro);
        o.addProperty("create_time", createTime);
        return o;
    }

    /**
     * Adds under the server lock like every other state edit; ids start at 100 and push times step
     * a minute from midnight, so i = 65 gives 01:05:00.
     */
    private void addMessages(int from, int count) {
        synchronized (server) {
            for (int i = from; i < from + count; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", 100 + i);
                m.addProperty("member_code", "M1001");
                m.addProperty("title", "通知" + i);
                m.addProperty("content", "内容" + i);
                m.addProperty("url", "");
                m.addProperty("push_time", String.format(Locale.ROOT, "2024-02-01 %02d:%02d:00", i / 60, i % 60));
                list("messages").add(m);
            }
        }
    }

    @Test
    public void collectionsShowTheStarsPageByTabRefreshAndOpenTheirPage() throws Exception {
        synchronized (server) {
            // create_time rises with i, so star 21 is the newest added one; with the one seeded
            // star, this tab holds 22 stars, one more than a full 20-row page.
            for (int i = 1; i <= 21; i++) list("stars").add(item(100 + i, 1, 100 + i, "收藏第" + i + "条", 1700000000L + i));
        }
        login("token-M1001");
        Activity screen = launch(UserCollectionActivity.class);
        ListView list = rows(screen);
        waitForRows(list, 20);
        // Row 0 is a seeded star with a picture and no play mark, and row 1 is the newest added
        // star, which has no picture.
        assertEquals("湖区春季水位回升，渔民开始备船出湖。", text(row(list, 0), R.id.txt_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.Img).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.bofang).getVisibility());
        assertEquals("收藏第21条", text(row(list, 1), R.id.txt_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.Img).getVisibility());
        tap(list, 0);
        // The seeded star opens the detail page addressed by its type and source id.
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=1", openedUrl(screen));

        pull(screen, false);
        // The second page brings the two remaining stars: 20 + 2 = 22.
        waitForRows(list, 22);
        synchronized (server) {
            // Stamped with the current time in seconds, this star is newer than every other, so a
            // real reload must put it first.
            list("stars").add(item(200, 1, 200, "新收藏", System.currentTimeMillis() / 1000));
        }
        pull(screen, true);
        // The count goes back to 20 because a refresh replaces the loaded pages instead of adding
        // to them.
        waitFor("the reloaded first page", () -> list.getAdapter().getCount() == 20 && list.getChildCount() > 0
                && "新收藏".equals(text(row(list, 0), R.id.txt_content)));

        TabLayout tabs = screen.findViewById(R.id.shouchang_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        waitFor("the video stars", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1
                && "航拍：湖区日出，云海翻涌。".equals(text(row(list, 0), R.id.txt_content)));
        // Video stars show the play mark that the first tab hides.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bofang).getVisibility());
    }

    @Test
    public void aTabChosenWhileTheFirstPageLoadsShowsOnlyItsOwnStars() throws Exception {
        login("token-M1001");
        Activity screen;
        // Holding the lock keeps the first tab's request unanswered until the second tab is
        // chosen, so both answers arrive after the switch.
        synchronized (server) {
            screen = launch(UserCollectionActivity.class);
            TabLayout tabs = screen.findViewById(R.id.shouchang_tab_layout);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        }
        ListView list = rows(screen);
        waitForRows(list, 1);
        // Watches for a full second, so a late answer for the first tab that replaced the rows
        // would fail the test.
        holds("only the video star", () -> list.getAdapter().getCount() == 1
                && "航拍：湖区日出，云海翻涌。".equals(text(row(list, 0), R.id.txt_content)));
    }

    @Test
    public void historyGroupsTheReadItemsUnderADayTitleAndOpensTheirPage() throws Exception {
        // The two times are 172800 s (two days) apart; the first two footprints fall on one day an
        // hour apart, and the third falls on the other day.
        long noon3 = 1709467200L;
        long noon1 = 1709294400L;
        synchronized (server) {
            JsonArray footprints = list("footprints");
            footprints.get(0).getAsJsonObject().addProperty("create_time", noon3);
            footprints.get(1).getAsJsonObject().addProperty("create_time", noon3 + 3600);
            footprints.get(2).getAsJsonObject().addProperty("create_time", noon1);
        }
        // Expected titles come from the same seconds times 1000, formatted in the default locale
        // and zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        login("token-M1001");
        Activity screen = launch(PcUserHistoryActivity.class);
        ListView list = rows(screen);
        // Five rows: two day titles and three read items.
        waitForRows(list, 5);
        assertEquals(day.format(new Date(noon3 * 1000)) + " 阅读了2条新闻\n"
                + "非遗传承人讲解竹编手艺。\n"
                + "湖区春季水位回升，渔民开始备船出湖。\n"
                + day.format(new Date(noon1 * 1000)) + " 阅读了1条新闻\n"
                + "县城新建图书馆本周末起对市民开放。\n", texts(list));
        // Row 2 is the second item under the first day title.
        tap(list, 2);
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=1", openedUrl(screen));
    }

    @Test
    public void messagesShowTheirRowsOpenTheirUrlAndStopPagingAfterTheLastPage() throws Exception {
        // The 19 added messages plus the seeded ones make 22, so the first page is a full 20 and
        // the second page brings 2.
        addMessages(0, 19);
        login("token-M1001");
        Activity screen = launch(PcWeiduNewActivity.class);
        assertEquals("消息", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        ListView list = rows(screen);
        waitForRows(list, 20);
        View first = row(list, 0);
        assertEquals("签到提醒\n2024-03-03 21:00:00\n您已连续签到3天，继续加油！\n", texts(first));
        View second = row(list, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.url).getVisibility());
        assertEquals("暴雨预警", text(second, R.id.title));
        tap(list, 0);
        // Row 0 starts nothing when tapped, while row 1, whose url view is shown, opens a web page
        // titled 消息.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(list, 1);
        Activity page = follow(screen);
        assertEquals("消息", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(server.baseUrl() + "/h5/detail?type=1&id=3",
                shadowOf((WebView) page.findViewById(R.id.about_us_content_tv)).getLastLoadedUrl());

        pull(screen, false);
        waitForRows(list, 22);
        // Twenty more messages are added after the short second page; the next pull must not fetch
        // them, so the count stays at 22.
        addMessages(19, 20);
        pull(screen, false);
        holds("no page after the last", () -> list.getAdapter().getCount() == 22);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anExpiredLoginOnAnyListClearsTheUserAndOpensTheUserCentre() {
        // Each screen gets a fresh login, because the previous round cleared the stored user.
        for (Class<?> type : LISTS) {
            login("expired-token");
            // Cleared so that toast() reports this screen's message and not the previous one.
            ShadowToast.reset();
            Activity screen = launch((Class<Activity>) type);
            waitFor(type.getSimpleName() + " to open the user centre", () -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(UserCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals("用户信息过期，请重新登录", toast());
            assertNull(TMSharedPUtil.getTMUser(app));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anyListShowsTheServersMessageForOtherCodesAndTheNetworkErrorWhenUnreachable() throws Exception {
        other = new MockWebServer();
        // One 400 answer per screen, each used by that screen's first launch.
        for (int i = 0; i < LISTS.length; i++) other.enqueue(new MockResponse().setBody("{\"code\":400,\"msg\":\"服务维护中\"}"));
        other.start();
        int closed;
        // Opens and closes a socket on a free port, leaving a port with nothing listening, so
        // requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        login("token-M1001");
        for (Class<?> type : LISTS) {
            // Drops the trailing slash that url("/") ends with, so the base URL has no trailing
            // slash.
            TMServerConfig.BASE_URL = other.url("/").toString().replaceAll("/$", "");
            launch((Class<Activity>) type);
            waitFor(type.getSimpleName() + " to show the message", () -> "服务维护中".equals(toast()));
            TMServerConfig.BASE_URL = "http://127.0.0.1:" + closed;
            launch((Class<Activity>) type);
            waitFor(type.getSimpleName() + " to show the network error", () -> "网骆错误".equals(toast()));
            // Reset so that the next screen's waits can't pass on this screen's toasts.
            ShadowToast.reset();
        }
    }
}
