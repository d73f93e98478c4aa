/*
 * Checks the video home reached through the main screen's video tab, its channel manager, a
 * plate's video list and the TV page. tabs() flattens the indicator's texts into one spaced line,
 * so one string states the order of all channels. manageChannels plays the round trip the home
 * starts: it catches the for-result intent, opens the manager, runs the test's change on the grid,
 * and hands the manager's result back to the home. Channel changes are checked on the home, in the
 * SPUtil store and on a fresh home.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.db.SPUtil;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.Test;
import java.net.URL;
import java.util.Scanner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 the video home, J2 channel management, J3 a plate's video list, J19 the TV and radio pages. */
public class VideoHomeTest extends LiveTestBase {

    private static String tabs(VideoFragment home) {
        // texts() joins view texts with line breaks; these become single spaces so the tab order
        // reads as one line.
        return texts(home.getView().findViewById(R.id.magic_indicator)).replace("\n", " ").trim();
    }

    @Test
    public void homeShowsFixedChannelsThenTheFirstFourPlatesAndTheCreateButtonByPermission() throws Exception {
        logIn(1001);
        VideoFragment home = videoHome();
        // Three fixed channels come first, then four plates, so later plates are left off the
        // home.
        assertEquals("直播 电视 广播 推荐 本地 文化 体育", tabs(home));
        waitFor("the create button", () -> home.getView().findViewById(R.id.create_btn).getVisibility() == View.VISIBLE);
        home.getView().findViewById(R.id.create_btn).performClick();
        assertEquals(LiveHistoryListActivity.class.getName(), started(home.getActivity()).getComponent().getClassName());
    }

    @Test
    public void theCreateButtonFollowsSignInAndOutAndTheRight() throws Exception {
        logIn(1002);
        VideoFragment home = videoHome();
        View create = home.getView().findViewById(R.id.create_btn);
        idleFor(1000);
        // Member 1002 lacks the right, and after a second of idling the button is still hidden.
        assertEquals(View.INVISIBLE, create.getVisibility());
        logIn(1001);
        waitFor("the create button", () -> create.getVisibility() == View.VISIBLE);
        TMSharedPUtil.clearTMUser(app);
        // Signing out hides the button at once, with no wait, while signing in shows it only after
        // a wait.
        assertEquals(View.INVISIBLE, create.getVisibility());
    }

    /** Opens the channel manager from the home's add button, lets the change run on it and hands its result back. */
    private void manageChannels(VideoFragment home, java.util.function.Consumer<RecyclerView> change) {
        home.getView().findViewById(R.id.iv_add).performClick();
        // The home opens the manager for a result, so the request is taken from the for-result
        // queue rather than the plain one.
        Intent request = shadowOf(home.getActivity()).getNextStartedActivityForResult().intent;
        ChanelManageActivity manager = (ChanelManageActivity) launch(activityClass(request), request);
        change.accept(manager.findViewById(R.id.rv_channel));
        manager.onBackPressed();
        // Feeding the manager's result intent back as RESULT_OK is how the home learns the new
        // channel order.
        shadowOf(home.getActivity()).receiveResult(request, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        idle();
    }

    @Test
    public void channelManagerMovesAChannelAndTheHomeAndNextStartKeepIt() throws Exception {
        VideoFragment home = videoHome();
        // rows: header, 7 shown, header, 纪录片; 直播 is hidden, 纪录片 shown
        manageChannels(home, grid -> {
            row(grid, 1).performClick();
            row(grid, 9).performClick();
        });
        // With live hidden and the documentary channel shown at the end, the home lists the other
        // six channels and then the new one.
        assertEquals("电视 广播 推荐 本地 文化 体育 纪录片", tabs(home));
        // The hidden channel is stored under video_channel_dis, which a later home reads.
        assertTrue(SPUtil.getString("video_channel_dis").contains("直播"));

        // A second home, built from the same stored choices, must keep the change.
        VideoFragment again = videoHome();
        assertFalse(tabs(again).contains("直播"));
        assertTrue(tabs(again).contains("纪录片"));
    }

    @Test
    public void aChannelDraggedUpARowStandsThereOnTheHomeAsInTheGrid() throws Exception {
        VideoFragment home = videoHome();
        manageChannels(home, grid -> {
            View sports = row(grid, 7); // 体育, in the second row of four, under 广播
            // Rows 3 and 7 are four cells apart, one grid row; moving up by 1.3 of that gap
            // carries the finger past the cell above.
            float x = sports.getLeft() + 5, y = sports.getTop() + 5, up = 1.3f * (sports.getTop() - row(grid, 3).getTop());
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Waiting past the long-press timeout turns the touch into a drag.
            idleFor(ViewConfiguration.getLongPressTimeout() + 100);
            for (float step : new float[] {up / 2, up}) { // the first move only takes the touch from the cell
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y - step, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y - up, 0));
            idleFor(500);
            // Dropped on the sports channel's old upper neighbour, it takes that slot and pushes
            // the rest of the shown channels one place on.
            assertEquals("我的频道 直播 电视 体育 广播 推荐 本地 文化 更多频道 纪录片", texts(grid).replace("\n", " ").trim());
        });
        // The home's tabs follow the grid's new order exactly.
        assertEquals("直播 电视 体育 广播 推荐 本地 文化", tabs(home));
    }

    @Test
    public void aPlateListsItsVideosAndALikeIsStoredAndCounted() throws Exception {
        logIn(1001);
        VideoFragment home = videoHome();
        ViewPager pager = home.getView().findViewById(R.id.news_view_pager);
        // Page 3 is the first plate after the three fixed channels.
        pager.setCurrentItem(3);
        idle();
        // Only the plate's fragment that has a view is the one on screen; other list fragments may
        // exist without one.
        View page = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.pelbelio.news.mobile.live_xm.video.VideoListFragment && f.getView() != null)
                .findFirst().get().getView();
        RecyclerView rows = page.findViewById(R.id.cd_recycle_view);
        waitFor("the plate's videos", () -> rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0);
        assertEquals("湖区日出延时摄影", ((TextView) first.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("112", ((TextView) first.findViewById(R.id.praise_count_tv)).getText().toString());
        // The row shows the view count shortened into units of ten thousand.
        assertEquals("12.5万次", ((TextView) first.findViewById(R.id.tv_counts)).getText().toString());
        CheckBox like = first.findViewById(R.id.cb_praise);
        like.performClick();
        waitFor("the like", () -> like.isEnabled());
        assertTrue(like.isChecked());
        assertEquals("113", ((TextView) first.findViewById(R.id.praise_count_tv)).getText().toString());
        // The like raises the row from 112 to 113 and adds one record to video_likes.
        assertEquals(1, state("video_likes").size());

        first.performClick();
        Intent open = started(home.getActivity());
        assertEquals(1, ((VideoItem) open.getParcelableExtra("detail")).getVideo_id());
        VideoPlayDetailActivity detail = (VideoPlayDetailActivity) launch(activityClass(open), open);
        // The detail opened from the row must show 113, so it reads the count after the like.
        waitFor("the detail", () -> "113".equals(((TextView) detail.findViewById(R.id.praise_count_tv)).getText().toString()));
    }

    @Test
    public void theTvPageListsStationsAndAStationOpensTheSecondWebPage() throws Exception {
        VideoFragment home = videoHome();
        ViewPager pager = home.getView().findViewById(R.id.news_view_pager);
        // Page 1 is the TV channel, a web page rather than a list.
        pager.setCurrentItem(1);
        idle();
        WebView web = find(pager, WebView.class);
        assertNotNull(web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.baseUrl() + "/application/tvradio/h5/tvList.html", shadow.getLastLoadedUrl());
        String station = server.baseUrl() + "/application/tvradio/h5/detail.html?id=1";
        // The page is fetched from the stub server to check that its HTML links the station detail
        // address used below.
        assertTrue(new Scanner(new URL(shadow.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next()
                .contains(station));
        // The client takes the station link over, returns true, and starts the second web page
        // with the link as its url extra.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, station));
        Intent next = started(home.getActivity());
        assertEquals(SecondWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(station, next.getStringExtra("url"));
    }
}
