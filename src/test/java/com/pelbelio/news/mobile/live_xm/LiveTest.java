/*
 * Robolectric tests of the live screens against a test server whose JSON state the tests read and
 * edit. They cover the video home's live list and paging, live and replay playback, comments,
 * likes, stars that reopen a live, the member's live history, creating and pushing a live, and
 * sharing a full-screen screenshot. Player tests open the player through playing, which loads the
 * home and taps a list row. It then builds the player from the intent that tap started and waits
 * until the comment tab shows a count.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 live list, J12 live and replay play, J13 comment, J14 like, J15 star, J16 history, J17 push, J18 create, J22 picture share. */
public class LiveTest extends LiveTestBase {

    /**
     * Waits for two rows, the number of lives the list test expects.
     */
    private RecyclerView liveList(VideoFragment home) {
        return liveList(home, 2);
    }

    /**
     * Finds the LiveListFragment among the home's child fragments and waits until its list holds
     * exactly count rows; if the home has no such fragment, the test fails.
     */
    private RecyclerView liveList(VideoFragment home, int count) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveListFragment) {
                RecyclerView rows = f.getView().findViewById(R.id.cd_recycle_view);
                waitFor(count + " lives", () -> rows.getAdapter().getItemCount() == count);
                return rows;
            }
        }
        throw new AssertionError("no live list");
    }

    /** The live list's row opened, as a tap does. */
    private VideoNewPlayActivity play(int position) throws Exception {
        return playing(position).get();
    }

    /**
     * Set by playing, so a test can check the same home's live list after using the player, as the
     * comment test does.
     */
    private VideoFragment home;

    private ActivityController<VideoNewPlayActivity> playing(int position) throws Exception {
        home = videoHome();
        RecyclerView rows = liveList(home);
        // The row tap only starts the player's intent; setup then builds the activity from that
        // intent and runs it through create, start and resume.
        row(rows, position).performClick();
        ActivityController<VideoNewPlayActivity> controller =
                Robolectric.buildActivity(VideoNewPlayActivity.class, started(home.getActivity())).setup();
        VideoNewPlayActivity player = controller.get();
        // The comment tab text gains a count in brackets only once the comments have loaded.
        waitFor("the comments", () -> ((TextView) player.findViewById(R.id.comment_tab_tv)).getText().toString().contains("("));
        return controller;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void liveListShowsLivesAndReplaysWithTheirCounts() throws Exception {
        RecyclerView rows = liveList(videoHome());
        assertEquals(2, rows.getAdapter().getItemCount());
        View live = row(rows, 0);
        // Row 0 is the live, with 5 likes and 2 comments, and row 1 shows the replay status.
        assertEquals("直播中...", ((TextView) live.findViewById(R.id.status_tv)).getText().toString());
        assertEquals("5", ((TextView) live.findViewById(R.id.like_count_tv)).getText().toString());
        assertEquals("2", ((TextView) live.findViewById(R.id.comment_count_tv)).getText().toString());
        assertEquals("回放", ((TextView) row(rows, 1).findViewById(R.id.status_tv)).getText().toString());
        live.findViewById(R.id.share_iv).performClick();
        // After a completed share, the server's video_items entry for video 1 must gain a
        // forward_num.
        shareToFirstPlatform();
        waitFor("the forward count", () -> item("video_items", "video_id", 1).has("forward_num"));
    }

    @Test
    public void theLiveListLoadsTheNextPageAndARefreshStartsFromTheFirst() throws Exception {
        // Edits to the server's state are made while holding its lock, so they cannot race with
        // requests the app is already making.
        synchronized (server) {
            JsonArray lives = server.state().getAsJsonArray("lives");
            // Eleven copies of the first live, ids 100 to 110, make 13 lives: a first page of 10
            // and a second page of 3.
            for (int id = 100; id < 111; id++) {
                JsonObject copy = lives.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("id", id);
                lives.add(copy);
            }
        }
        VideoFragment home = videoHome();
        RecyclerView rows = liveList(home, 10);
        SmartRefreshLayout box = (SmartRefreshLayout) rows.getParent();
        box.autoLoadMore();
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 13);
        // A refresh must replace the list with the first page instead of appending to it, so the
        // count falls back from 13 to 10.
        box.autoRefresh();
        waitFor("the first page again", () -> rows.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLiveListRefreshOrLoadEndsItsSpinner() throws Exception {
        // The list's parent is its SmartRefreshLayout, the same cast the paging test uses.
        failedRefreshAndLoadEnd((SmartRefreshLayout) liveList(videoHome()).getParent());
    }

    @Test
    public void theLiveListComesBackWithItsViewMadeAgain() throws Exception {
        VideoFragment home = videoHome();
        liveList(home);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveListFragment) {
                // Detaching and attaching with commitNow destroys the fragment's view and makes it
                // again at once, so the second liveList call checks that the new view gets its
                // rows.
                home.getChildFragmentManager().beginTransaction().detach(f).commitNow();
                home.getChildFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        liveList(home);
    }

    @Test
    public void aLiveWithoutAStationOpensAndTakesFlowers() throws Exception {
        synchronized (server) {
            // Without a station on live 1, the player must still open and count a flower.
            item("lives", "id", 1).remove("station");
        }
        ActivityController<VideoNewPlayActivity> controller = playing(0);
        VideoNewPlayActivity player = controller.get();
        player.findViewById(R.id.xianhua_count_ib).performClick();
        assertEquals("1", text(player, R.id.xianhua_count_tv));
    }

    @Test
    public void flowersAndShareWaitForTheLiveFromTheStarList() throws Exception {
        Star star = new Star();
        star.liveId = 1;
        // With the server stopped, the live cannot be loaded from the star's id. Taps on flowers,
        // full-screen flowers and share must then neither close the player nor open a dialog.
        server.stop();
        VideoNewPlayActivity player = launch(VideoNewPlayActivity.class,
                new Intent(app, VideoNewPlayActivity.class).putExtra("paramStr", JsonUtils.toJson(star)));
        idleFor(100);
        player.findViewById(R.id.xianhua_count_ib).performClick();
        player.findViewById(R.id.full_portrait_xianhua_count_iv).performClick();
        player.findViewById(R.id.share_ib).performClick();
        assertFalse(player.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLivePlaysLiveAndCountsTheViewerUntilItQuits() throws Exception {
        ActivityController<VideoNewPlayActivity> controller = playing(0);
        VideoNewPlayActivity player = controller.get();
        PLVideoTextureView video = player.findViewById(R.id.video_texture_view1);
        // A live plays its stream address as a live stream, and the comment tab shows its two
        // comments.
        assertEquals("rtmp://127.0.0.1/live/1", video.getVideoPath());
        assertTrue(video.isLiveStreaming());
        assertTrue(video.isPlaying());
        assertEquals("评论互动  (2)", text(player, R.id.comment_tab_tv));
        // The playback controller stays hidden for a live.
        assertEquals(View.GONE, player.findViewById(R.id.media_controller).getVisibility());
        // Opening the player adds one viewer to the live; tearing it down through pause, stop and
        // destroy must remove that viewer.
        waitFor("the viewer", () -> item("lives", "id", 1).has("viewers") && item("lives", "id", 1).getAsJsonArray("viewers").size() == 1);
        player.findViewById(R.id.full_screen_ib).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.full_Portrait_container).getVisibility());
        // Full screen moves the video view itself into the portrait group, and Back leaves full
        // screen instead of closing the player.
        assertEquals(player.findViewById(R.id.full_portrait_group), video.getParent());
        player.onBackPressed();
        assertEquals(View.GONE, player.findViewById(R.id.full_Portrait_container).getVisibility());
        controller.pause().stop().destroy();
        waitFor("the quit", () -> item("lives", "id", 1).getAsJsonArray("viewers").size() == 0);
    }

    @Test
    public void aReplayPlaysWithItsController() throws Exception {
        VideoNewPlayActivity player = play(1);
        PLVideoTextureView video = player.findViewById(R.id.video_texture_view1);
        // A replay plays an m3u8 file from the test server, not as a live stream, and hides the
        // online count.
        assertEquals(server.baseUrl() + "/media/live2.m3u8", video.getVideoPath());
        assertFalse(video.isLiveStreaming());
        assertEquals(View.GONE, player.findViewById(R.id.online_count_container).getVisibility());
    }

    @Test
    public void aCommentIsSentAndListedAndSignedOutLeadsToLogin() throws Exception {
        // Signed out, a send starts the login action instead of posting.
        VideoNewPlayActivity player = play(0);
        ((EditText) player.findViewById(R.id.et_send)).setText("好看");
        player.findViewById(R.id.send_comment_ib).performClick();
        assertEquals("com.pelnelix.ventures.kanhujian.usercenter.login", started(player).getAction());

        // After logging in as member 1002 the same text posts: the tab goes from 2 to 3 comments,
        // and the server stores it as comment 3 with that member's user name.
        logIn(1002);
        ((EditText) player.findViewById(R.id.et_send)).setText("好看");
        player.findViewById(R.id.send_comment_ib).performClick();
        waitFor("the comment", () -> "评论互动  (3)".equals(text(player, R.id.comment_tab_tv)));
        assertEquals("评论成功", toast());
        assertEquals("好看", item("live_comments", "id", 3).get("content").getAsString());
        assertEquals("13800000002", item("live_comments", "id", 3).get("username").getAsString());
        // The home list, still alive behind the player, must show the new count as well.
        RecyclerView lives = liveList(home);
        waitFor("the live list again", () -> "3".equals(((TextView) row(lives, 0).findViewById(R.id.comment_count_tv)).getText().toString()));

        // Sending again without setting new text must end in a refusal toast, not a post.
        player.findViewById(R.id.send_comment_ib).performClick();
        waitFor("the refusal", () -> "评论内容不能为空".equals(toast()));
    }

    @Test
    public void aLikeIsToggledOnTheServer() throws Exception {
        logIn(1001);
        VideoNewPlayActivity player = play(0);
        // Likes toggle: 5 becomes 6 on the first tap and goes back to 5 from the full-screen
        // button, which shows the same count.
        player.findViewById(R.id.praise_count_ib).performClick();
        waitFor("the like", () -> "点赞成功".equals(toast()));
        assertEquals("6", text(player, R.id.praise_count_tv));
        player.findViewById(R.id.full_portrait_praise_count_iv).performClick();
        waitFor("the unlike", () -> "取消点赞成功".equals(toast()));
        assertEquals("5", text(player, R.id.full_portrait_praise_count_tv));
    }

    @Test
    public void aStarOpensTheLiveAgainFromTheStarList() throws Exception {
        logIn(1001);
        VideoNewPlayActivity player = play(0);
        // Starring stores the live on the server as star 3. Its Android info names the player
        // class and holds the paramStr that reopens the live.
        player.findViewById(R.id.collect_ib).performClick();
        waitFor("the star", () -> "收藏成功".equals(toast()));
        JsonObject info = item("stars", "id", 3).getAsJsonObject("extend").getAsJsonObject("androidInfo");
        assertEquals(VideoNewPlayActivity.class.getName(), info.get("src").getAsString());

        // Reopening from that paramStr must play the same live with its title and like count,
        // without going through the list.
        Intent again = new Intent(app, VideoNewPlayActivity.class).putExtra("paramStr", info.get("paramStr").getAsString());
        VideoNewPlayActivity reopened = launch(VideoNewPlayActivity.class, again);
        PLVideoTextureView video = reopened.findViewById(R.id.video_texture_view1);
        waitFor("the live", () -> video.isPlaying());
        assertEquals("rtmp://127.0.0.1/live/1", video.getVideoPath());
        assertTrue(video.isLiveStreaming());
        assertEquals("湖区春茶开采直播", text(reopened, R.id.title_tv));
        assertEquals("5", text(reopened, R.id.praise_count_tv));

        // A Star with no live id set must make the player finish at once with an error toast.
        Intent bad = new Intent(app, VideoNewPlayActivity.class).putExtra("paramStr", JsonUtils.toJson(new Star()));
        assertTrue(launch(VideoNewPlayActivity.class, bad).isFinishing());
        assertEquals("参数错误", toast());
    }

    @Test
    public void historyListsTheMembersLivesAndCreatingOneAddsIt() throws Exception {
        logIn(1001);
        // Creating needs these permissions; without them the create tap starts nothing, as the
        // next test shows.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        LiveHistoryListActivity history = launch(LiveHistoryListActivity.class);
        RecyclerView rows = history.findViewById(R.id.cd_recycle_view);
        // Member 1001 has three lives: row 0 is not started yet and row 1 is finished, and row 0's
        // time shows as a start-to-end range.
        waitFor("the lives", () -> rows.getAdapter().getItemCount() == 3);
        assertEquals("开始直播", ((TextView) row(rows, 0).findViewById(R.id.status_btn)).getText().toString());
        assertEquals("2024.03.11 08:00 - 08:30", ((TextView) row(rows, 0).findViewById(R.id.time_tv)).getText().toString());
        assertEquals("已完成", ((TextView) row(rows, 1).findViewById(R.id.status_btn)).getText().toString());

        history.findViewById(R.id.create_img).performClick();
        CreateLiveActivity create = (CreateLiveActivity) follow(history);
        ((EditText) create.findViewById(R.id.title_et)).setText("湖区夜景");
        create.findViewById(R.id.create_btn).performClick();
        // Creating puts a fourth live at the top of the history and closes the create screen.
        waitFor("the new live", () -> rows.getAdapter().getItemCount() == 4);
        assertTrue(create.isFinishing());
        assertEquals("湖区夜景", ((TextView) row(rows, 0).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void creatingStaysShutWhenThePermissionsAreDenied() throws Exception {
        logIn(1001);
        LiveHistoryListActivity history = launch(LiveHistoryListActivity.class);
        history.findViewById(R.id.create_img).performClick();
        // With no permissions granted, the create tap starts no activity.
        assertNull(started(history));
        assertEquals("需要获取相关权限", toast());
    }

    @Test
    public void creatingNeedsATitleAndTheRight() throws Exception {
        logIn(1002);
        CreateLiveActivity create = launch(CreateLiveActivity.class);
        // An empty title is refused locally. Member 1002 lacks the right to create, so the server
        // refuses and the lives stay at three.
        create.findViewById(R.id.create_btn).performClick();
        assertEquals("请输入直播标题", toast());
        ((EditText) create.findViewById(R.id.title_et)).setText("湖区夜景");
        create.findViewById(R.id.create_btn).performClick();
        waitFor("the refusal", () -> "没有创建直播的权限".equals(toast()));
        assertFalse(create.isFinishing());
        assertEquals(3, state("lives").size());
    }

    @Test
    public void pushingStartsTheLiveTimesItAndStopsItOnConfirm() throws Exception {
        logIn(1001);
        LiveHistoryListActivity history = launch(LiveHistoryListActivity.class);
        RecyclerView rows = history.findViewById(R.id.cd_recycle_view);
        waitFor("the lives", () -> rows.getAdapter().getItemCount() == 3);
        // Tapping the unstarted row's button opens the push screen, which sets live 3's status to
        // 1.
        row(rows, 0).findViewById(R.id.status_btn).performClick();
        ActivityController<SWCameraStreamingActivity> pushing =
                Robolectric.buildActivity(SWCameraStreamingActivity.class, started(history)).setup();
        SWCameraStreamingActivity push = pushing.get();
        waitFor("the start", () -> item("lives", "id", 3).getAsJsonObject("live").get("status").getAsInt() == 1);
        waitFor("the timer", () -> push.timeCount > 0);
        // Pausing and resuming must not add a second timer: over 3 seconds the count may grow by
        // at most 3.
        pushing.pause().resume();
        int before = push.timeCount;
        idleFor(3000);
        assertTrue("counts " + (push.timeCount - before), push.timeCount - before <= 3);

        push.findViewById(R.id.close_this).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the stop", () -> push.isFinishing());
        assertEquals("直播已完成", toast());
        assertEquals(2, item("lives", "id", 3).getAsJsonObject("live").get("status").getAsInt());
        waitFor("the history", () -> "已完成".equals(((TextView) row(rows, 0).findViewById(R.id.status_btn)).getText().toString()));
    }

    @Test
    public void aFullScreenScreenshotIsSharedAsAPicture() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test makes the Pictures folder; the shot must land in its Screenshots folder with a
        // name starting VideoShot_.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        VideoNewPlayActivity player = play(0);
        player.findViewById(R.id.full_screen_ib).performClick();
        player.findViewById(R.id.full_portrait_cut_ib).performClick();
        idleFor(200);
        assertEquals("截屏成功请分享", toast());
        shareToFirstPlatform();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
        assertNotNull(shots);
        assertTrue(shots[0].getName().startsWith("VideoShot_"));
    }
}
