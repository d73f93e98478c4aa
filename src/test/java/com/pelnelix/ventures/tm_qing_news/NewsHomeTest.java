/*
 * Tests the news home inside the main screen and its channel manager. The home is reached either
 * through the full splash or through main(), and tabs(home(main)) is compared with channel names
 * joined by spaces. Editing goes through TMNewsManageActivity: the manage button starts it for
 * result, the test launches it by hand, edits it with taps and touch drags, and hands its OK
 * result back to the home. The home's tabs must then follow the saved order. Saved channel lists
 * are also checked against the server's channels through ChannelUtils. One test swaps RxJava's io
 * scheduler to hold the grids back.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.kanhujian.SplashActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWrap;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsManageActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNoLazyPageFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;

import org.junit.Test;

import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news home: its channels from the start, its buttons, channel management and a channel on its own screen. */
public class NewsHomeTest extends NewsTestBase {

    private Intent started(Activity from) {
        // Reads and removes the next started intent.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String names(RecyclerView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Scrolls to each position first, because findViewHolderForAdapterPosition returns
            // null for a position with no bound view.
            grid.scrollToPosition(i);
            // Joins the tv texts with single spaces, edit marks such as + or × included; callers
            // strip them where needed.
            out.append(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theNewsTabComesFirstFromTheStartWithItsChannelsLogoAndRows() throws Exception {
        // Starts from the splash so the home's first load runs as it does at app start; the 5000
        // ms idle lets the countdown end before the main screen is followed.
        Activity splash = launch(SplashActivity.class);
        waitFor("the config and the start config", () -> new java.io.File(app.getFilesDir(), "config.json").exists()
                && splash.findViewById(R.id.countdownProgressView).hasOnClickListeners());
        idleFor(5000);
        BottomNavigationActivity main = (BottomNavigationActivity) follow(splash);
        waitFor("the channel tabs", () -> !tabs(home(main)).isEmpty());
        // Only the first eight shown channels become tabs; 体育 is left for the recommended grid, as
        // the manage tests show.
        assertEquals("shown channels, the first eight", "推荐 本地 政务 图集 专题 视频 服务 文化", tabs(home(main)));
        ImageView matrix = home(main).getView().findViewById(R.id.matrixa);
        ImageView logo = home(main).getView().findViewById(R.id.logo);
        waitFor("the logo and matrix button", () -> logo.getDrawable() != null && matrix.getDrawable() != null);
        assertEquals(View.VISIBLE, matrix.getVisibility());
        waitFor("the first channel's rows", () -> texts(home(main).getView()).contains("便民服务"));
    }

    @Test
    public void theLogoAndTheMatrixButtonSitInsideTheScreensEdges() throws Exception {
        BottomNavigationActivity main = main();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[]{R.id.logo, R.id.matrixa}) {
            View view = home(main).getView().findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue("left edge " + at[0], at[0] > 0);
            // The view's screen x must be above 0 and its right edge below the display width, so
            // neither touches or passes an edge.
            assertTrue("right edge " + (at[0] + view.getWidth()) + " of " + width, at[0] + view.getWidth() < width);
        }
    }

    @Test
    public void theHomeButtonsOpenSearchManagementAndTheMatrixScreenWhichFailsAsItsModuleIsAbsent() throws Exception {
        BottomNavigationActivity main = main();
        View view = home(main).getView();
        view.findViewById(R.id.search).performClick();
        assertEquals(TMNewsSearchActivity.class.getName(), started(main).getComponent().getClassName());
        view.findViewById(R.id.manage).performClick();
        // The manager is started for result, so its intent is read from the for-result queue
        // rather than with started().
        assertEquals(TMNewsManageActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        view.findViewById(R.id.matrixa).performClick();
        // The matrix screen opens and shows its title, then shows a toast and finishes when its
        // target cannot be opened.
        Activity matrix = follow(main);
        assertEquals("矩阵号", ((TextView) matrix.findViewById(R.id.title)).getText().toString());
        assertEquals("跳转失败", toast());
        assertTrue(matrix.isFinishing());
    }

    /** Opens the channel manager from the home's manage button, once its grids are there. */
    private TMNewsManageActivity manager(BottomNavigationActivity main) {
        home(main).getView().findViewById(R.id.manage).performClick();
        // Launches the pending request's own intent, so the manager's getIntent() is the intent
        // the home is waiting on.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TMNewsManageActivity manage = (TMNewsManageActivity) launch(TMNewsManageActivity.class, request);
        RecyclerView mine = manage.findViewById(R.id.my_channel);
        RecyclerView recommended = manage.findViewById(R.id.recommend_channel);
        // The grids only get adapters once the channel lists have loaded.
        waitFor("the grids", () -> mine.getAdapter() != null && recommended.getAdapter() != null);
        return manage;
    }

    /** Ends editing with 完成 and hands the saved result back to the home. */
    private void save(BottomNavigationActivity main, TMNewsManageActivity manage) {
        manage.findViewById(R.id.manage_btn).performClick();
        waitFor("the saved result", () -> shadowOf(manage).getResultCode() == Activity.RESULT_OK);
        // Robolectric matches a result to its pending request by intent, which is why the
        // manager's getIntent() is passed here.
        shadowOf(main).receiveResult(manage.getIntent(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void editingMovesChannelsBetweenTheGridsAndTheHomeTabsFollowTheSavedOrder() throws Exception {
        BottomNavigationActivity main = main();
        TMNewsManageActivity manage = manager(main);
        RecyclerView mine = manage.findViewById(R.id.my_channel);
        RecyclerView recommended = manage.findViewById(R.id.recommend_channel);
        // Before editing, the recommended grid holds only 体育, the ninth channel.
        assertEquals("体育", names(recommended).replace("+", ""));
        TextView button = manage.findViewById(R.id.manage_btn);
        button.performClick();
        assertEquals("完成", button.getText().toString());
        // In edit mode, tapping 政务 (index 2 of mine) moves it into the recommended grid ahead of
        // 体育; tapping 体育 (index 1 there) moves it to the end of mine.
        row(mine, 2).performClick();
        idleFor(500);
        assertEquals("+政务 +体育", names(recommended));
        row(recommended, 1).performClick();
        idleFor(500);
        assertTrue(names(mine).endsWith("体育 ×"));
        // Mine is now 推荐 本地 图集 专题 视频 服务 文化 体育; dragging index 1 past index 2 swaps 本地 and 图集, the
        // order the tabs must take.
        drag(mine, 1, 2);
        save(main, manage);
        assertEquals("编辑", button.getText().toString());
        waitFor("the new tabs", () -> tabs(home(main)).equals("推荐 图集 本地 专题 视频 服务 文化 体育"));
    }

    @Test
    public void aChannelDraggedUpARowStandsThereOnTheHomeAsInTheGrid() throws Exception {
        BottomNavigationActivity main = main();
        TMNewsManageActivity manage = manager(main);
        RecyclerView mine = manage.findViewById(R.id.my_channel);
        manage.findViewById(R.id.manage_btn).performClick();
        // With four to a row, index 6 sits in row two; the grid below shows 服务 taking index 2 and
        // the ones after it moving one place right.
        drag(mine, 6, 2); // 服务, in the second row of four, up onto 政务
        // The edit marks are stripped so the grid's order can be compared with the tab names.
        String grid = names(mine).replace(" ×", "");
        assertEquals("推荐 本地 服务 政务 图集 专题 视频 文化", grid);
        save(main, manage);
        waitFor("the new tabs", () -> tabs(home(main)).equals(grid));
    }

    /** Long-presses a cell of the grid and drags it past another, as a finger would. */
    private void drag(RecyclerView grid, int from, int to) {
        View a = row(grid, from);
        View b = row(grid, to);
        // Starts at the centre of the from cell and moves 1.3 times the offset to the target cell,
        // overshooting it by 30%; cells 200 px apart horizontally give dx = 260.
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        float dx = (b.getLeft() - a.getLeft()) * 1.3f;
        float dy = (b.getTop() - a.getTop()) * 1.3f;
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t, so together they form one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout lets the grid start the drag before any move.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        for (float part : new float[] {0.5f, 1}) { // the first move only takes the touch from the cell; no frame runs
            // between the moves, as the helper's edge scroll reposts itself each frame while a cell overhangs the grid
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x + dx * part, y + dy * part, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets the drop settle before the grid is read.
        idleFor(500);
    }

    private static PCategory.Category channel(int id, String name) {
        PCategory.Category category = new PCategory.Category();
        category.plateId = id;
        category.plateName = name;
        return category;
    }

    @Test
    public void savedChannelsThatTheServerDroppedAreLeftOutAndNoneLeftGivesTheFirstEight() throws Exception {
        main();
        // blockingFirst waits for the save before it is read back. Channel 77 is not among the
        // server's channels, so mine keeps only 政务 and the other eight shown channels are
        // recommended.
        ChannelUtils.saveMyChannel(app, java.util.Arrays.asList(channel(3, "政务"), channel(77, "旧频道"))).blockingFirst();
        ChannelWrap wrap = ChannelUtils.getChannelWrap(app);
        assertEquals(1, wrap.myChannel.size());
        assertEquals(3, wrap.myChannel.get(0).plateId);
        assertEquals("the other eight shown channels", 8, wrap.recommendChannel.size());
        // With no saved channel left, mine falls back to the first eight and 体育 leads the
        // recommended grid.
        ChannelUtils.saveMyChannel(app, Collections.singletonList(channel(77, "旧频道"))).blockingFirst();
        wrap = ChannelUtils.getChannelWrap(app);
        assertEquals(8, wrap.myChannel.size());
        assertEquals("体育", wrap.recommendChannel.get(0).plateName);
    }

    @Test
    public void outsideEditingAChannelOpensOnItsOwnScreenAndOneChannelMustStay() throws Exception {
        main();
        ChannelUtils.saveMyChannel(app, Collections.singletonList(channel(2, "本地"))).blockingFirst();
        // Launched directly, not for result, with only 本地 saved.
        TMNewsManageActivity manage = launch(TMNewsManageActivity.class);
        RecyclerView mine = manage.findViewById(R.id.my_channel);
        waitFor("the grids", () -> mine.getAdapter() != null);
        manage.findViewById(R.id.manage_btn).performClick();
        // In edit mode, removing the last channel is refused with a toast and the channel stays.
        row(mine, 0).performClick();
        assertEquals("至少保留1个", toast());
        manage.findViewById(R.id.manage_btn).performClick();
        // Out of edit mode, a tap finishes the manager and opens that channel alone in
        // TMNewsNavigateActivity, whose non-lazy page loads the channel's 5 rows.
        row(mine, 0).performClick();
        assertTrue(manage.isFinishing());
        Activity channel = follow(manage);
        assertEquals(TMNewsNavigateActivity.class, channel.getClass());
        assertEquals("本地", ((TextView) channel.findViewById(R.id.title)).getText().toString());
        TMNewsNoLazyPageFragment page = (TMNewsNoLazyPageFragment) ((TMNewsNavigateActivity) channel)
                .getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertNotNull(page);
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view);
        waitFor("the channel's rows", () -> rows.getAdapter().getItemCount() == 5);
    }

    @Test
    public void theManageButtonDoesNothingUntilTheGridsAreThere() throws Exception {
        main();
        TestScheduler io = new TestScheduler();
        // Routes every io-scheduled RxJava task to a TestScheduler, so loading the channels waits
        // for triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            TMNewsManageActivity manage = launch(TMNewsManageActivity.class);
            TextView button = manage.findViewById(R.id.manage_btn);
            // Before the load has run, the tap leaves the button on 编辑.
            button.performClick();
            assertEquals("编辑", button.getText().toString());
            io.triggerActions();
            RecyclerView mine = manage.findViewById(R.id.my_channel);
            waitFor("the grids", () -> mine.getAdapter() != null);
            button.performClick();
            assertEquals("完成", button.getText().toString());
        } finally {
            // Restores the default scheduler handlers even when an assertion fails, so later tests
            // run on the real io scheduler.
            RxJavaPlugins.reset();
        }
    }
}
