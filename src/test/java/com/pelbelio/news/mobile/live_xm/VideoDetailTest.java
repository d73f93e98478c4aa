/*
 * Checks the video detail screen against the stub server's seeded videos, comments, likes and
 * stars, reading the server state afterwards to see what the screen sent. Most tests open the
 * screen through detail(), which goes through StartVideoDetailUtil as another module would. They
 * then act on the comment list, like box, star box, share button or the full-screen player, and
 * compare the toasts, texts and stored records. The share tests read the last OnekeyShare log line
 * to see exactly which fields a share carried. fullScreen() swaps the player's texture view for
 * one whose frame is a small grey bitmap, so screenshots have pixels to save.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.pelbelio.news.mobile.live_xm.view.AdPlayer;
import com.pelbelio.news.mobile.live_xm.view.MyJzplayer;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZResizeTextureView;
import cn.jzvd.JZUtils;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 video detail, J5 comments, J6 like, J7 star, J8 share, J9 screenshot share, J10 danmaku. */
public class VideoDetailTest extends LiveTestBase {

    /** Opened as the news module opens a video: by id through StartVideoDetailUtil. */
    private VideoPlayDetailActivity detail(int videoId) {
        // A bare activity stands in for the caller, so the intent StartVideoDetailUtil builds can
        // be caught and replayed.
        Activity news = Robolectric.buildActivity(Activity.class).setup().get();
        StartVideoDetailUtil.startVideoActivity(news, videoId);
        Intent intent = started(news);
        VideoPlayDetailActivity screen = (VideoPlayDetailActivity) launch(activityClass(intent), intent);
        // The screen is ready once the comment list has rows, or the tab reads zero comments for a
        // video that has none; either way the comment load has finished.
        waitFor("the comments", () -> ((RecyclerView) screen.findViewById(R.id.cd_recycle_view)).getAdapter().getItemCount() > 0
                || text(screen, R.id.comment_tab_tv).equals("全部评论(0)"));
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MyJzplayer player(Activity a) {
        return a.findViewById(R.id.video_texture_view1);
    }

    @Test
    public void detailShowsTheVideoCountsTheViewAndPlaysTheAdOnceItPlays() {
        VideoPlayDetailActivity screen = detail(1);
        assertEquals("湖区日出延时摄影", text(screen, R.id.title_tv));
        assertEquals("千岛湖", text(screen, R.id.tv_location));
        assertEquals("全部评论(3)", text(screen, R.id.comment_tab_tv));
        // The player's first data source must be the video's media file served by the stub server.
        assertEquals(server.baseUrl() + "/media/sunrise.mp4", JZUtils.getCurrentFromDataSource(player(screen).dataSourceObjects, 0));
        // Opening the detail must report a view: the wait ends only when video 1's stored scan_num
        // reads 125001.
        waitFor("the view count", () -> item("video_items", "video_id", 1).get("scan_num").getAsInt() == 125001);

        // The ad is started by the main video's playing state, not by opening the screen, so the
        // playing callback is fired by hand.
        player(screen).onStatePlaying();
        waitFor("the ad", () -> screen.findViewById(R.id.ad_container).getVisibility() == View.VISIBLE);
        AdPlayer ad = screen.findViewById(R.id.ad_player);
        assertEquals(server.baseUrl() + "/media/ad.mp4", JZUtils.getCurrentFromDataSource(ad.dataSourceObjects, 0));
    }

    @Test
    public void aWrongStarOrAnUnknownVideoClosesTheDetail() {
        // An empty Star passed as paramStr is refused at once: the activity is already finishing
        // when launch returns.
        Intent bad = new Intent(app, VideoPlayDetailActivity.class).putExtra("paramStr", JsonUtils.toJson(new Star()));
        assertTrue(launch(VideoPlayDetailActivity.class, bad).isFinishing());
        assertEquals("参数错误", toast());
        VideoPlayDetailActivity unknown = launch(VideoPlayDetailActivity.class,
                new Intent(app, VideoPlayDetailActivity.class).putExtra("video_id", 99));
        // An id the server does not know is refused only after the lookup answers, so this case
        // waits for finishing instead of asserting it at once.
        waitFor("the refusal", unknown::isFinishing);
        assertEquals("无法获取到该视频", toast());
    }

    @Test
    public void aListedVideoOpenedWithAnotherIdCountsTheVideoItShows() {
        // The parcel says video 3 while the extra says video 1; the screen shows and counts video
        // 1, and video 3's stored count stays at 4500.
        VideoItem listed = JsonUtils.fromJson("{\"id\": 3, \"video_id\": 3}", VideoItem.class);
        VideoPlayDetailActivity screen = launch(VideoPlayDetailActivity.class,
                new Intent(app, VideoPlayDetailActivity.class).putExtra("detail", listed).putExtra("video_id", 1));
        waitFor("the video", () -> "湖区日出延时摄影".equals(text(screen, R.id.title_tv)));
        waitFor("the view count", () -> item("video_items", "video_id", 1).get("scan_num").getAsInt() == 125001);
        assertEquals(4500, item("video_items", "video_id", 3).get("scan_num").getAsInt());
    }

    @Test
    public void aFailedCommentRefreshOrLoadEndsItsSpinner() {
        // Uses the comment list's refresh box; see failedRefreshAndLoadEnd for how the stopped
        // server is used.
        failedRefreshAndLoadEnd(detail(1).findViewById(R.id.cd_swipe_refresh_layout));
    }

    @Test
    public void thePlayerTellsPreparingFromNormal() {
        MyJzplayer player = player(detail(1));
        List<Integer> states = new java.util.ArrayList<>();
        player.setOnPlayStateCallback(states::add);
        // Going to preparing and then back to normal must each call the callback once, with two
        // different state values.
        player.changeUiToPreparing();
        player.onStateNormal();
        assertEquals(2, states.size());
        assertNotEquals(states.get(0), states.get(1));
    }

    @Test
    public void repliesOpenFromACommentAndAReplyGoesUnderIt() {
        logIn(1001);
        VideoPlayDetailActivity screen = detail(1);
        RecyclerView comments = screen.findViewById(R.id.cd_recycle_view);
        // The tab counts 3 comments but the list holds 2 rows, because one of the 3 is a reply
        // shown only in the child panel.
        assertEquals(2, comments.getAdapter().getItemCount());
        // Row 1 holds the first comment, so row 0 is taken by something else in the adapter.
        View first = row(comments, 1);
        assertEquals("太美了", ((TextView) first.findViewById(R.id.content_tv)).getText().toString());
        first.findViewById(R.id.reply_tv).performClick();
        waitFor("the replies", () -> screen.findViewById(R.id.ll_child_comment).getVisibility() == View.VISIBLE);
        RecyclerView replies = screen.findViewById(R.id.rv_child_comment);
        assertEquals("明早去看", ((TextView) row(replies, 0).findViewById(R.id.content_tv)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_send)).setText("同去");
        screen.findViewById(R.id.send_comment_ib).performClick();
        waitFor("the reply", () -> replies.getAdapter().getItemCount() == 2);
        assertEquals("评论成功", toast());
        // The reply is stored as comment 4 with parent_id 1, so sending from the open child panel
        // posts under the comment it was opened from.
        assertEquals(1, item("video_comments", "comment_id", 4).get("parent_id").getAsInt());
        // The total goes from 3 to 4: replies count toward the tab's total too.
        assertEquals("全部评论(4)", text(screen, R.id.comment_tab_tv));

        // Back closes the child panel first; the empty send that follows is then a top-level
        // comment, refused with its own toast.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_child_comment).getVisibility());
        ((EditText) screen.findViewById(R.id.et_send)).setText("");
        screen.findViewById(R.id.send_comment_ib).performClick();
        waitFor("the refusal", () -> "评论内容不能为空".equals(toast()));
    }

    @Test
    public void aCommentAfterARefreshCountsOnFromTheRefreshedTotal() {
        logIn(1001);
        VideoPlayDetailActivity screen = detail(1);
        // The copied comment is added under the server's lock so the stub does not read the list
        // while it changes; the copy gets the new id 9.
        synchronized (server) {
            com.google.gson.JsonObject other = state("video_comments").get(0).getAsJsonObject().deepCopy();
            other.addProperty("comment_id", 9);
            state("video_comments").add(other);
        }
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) screen.findViewById(R.id.cd_swipe_refresh_layout)).autoRefresh();
        // The refresh must replace the count shown at start (3) with the server's new total, 4.
        waitFor("the refreshed total", () -> text(screen, R.id.comment_tab_tv).equals("全部评论(4)"));
        ((EditText) screen.findViewById(R.id.et_send)).setText("好");
        screen.findViewById(R.id.send_comment_ib).performClick();
        waitFor("the comment", () -> "评论成功".equals(toast()));
        // The next comment counts on from 4 to 5; counting from the first load would give 4.
        assertEquals("全部评论(5)", text(screen, R.id.comment_tab_tv));
    }

    @Test
    public void signedOutACommentLeadsToLogin() {
        VideoPlayDetailActivity screen = detail(1);
        ((EditText) screen.findViewById(R.id.et_send)).setText("好");
        screen.findViewById(R.id.send_comment_ib).performClick();
        assertEquals("com.pelnelix.ventures.kanhujian.usercenter.login", started(screen).getAction());
        // Signed out, the send goes to the login screen and nothing is posted: the server still
        // holds its 3 seeded comments.
        assertEquals(3, state("video_comments").size());
    }

    @Test
    public void aLikeIsStoredAndCounted() {
        logIn(1001);
        VideoPlayDetailActivity screen = detail(3);
        CheckBox like = screen.findViewById(R.id.praise_count_ib);
        like.performClick();
        // The box is disabled while the request runs; enabled again means the server has answered.
        waitFor("the like", like::isEnabled);
        assertTrue(like.isChecked());
        // Video 3's like count reads 8 after the like.
        assertEquals("8", text(screen, R.id.praise_count_tv));
    }

    @Test
    public void aStarReopensTheVideoFromTheMembersStarList() {
        logIn(1001);
        VideoPlayDetailActivity screen = detail(3);
        player(screen).cbStar.performClick();
        waitFor("the star", () -> "收藏成功".equals(toast()));

        UserCollectionActivity stars = launch(UserCollectionActivity.class);
        TabLayout tabs = stars.findViewById(com.pelnelix.ventures.usercenter.R.id.shouchang_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ListView rows = stars.findViewById(com.pelnelix.ventures.usercenter.R.id.collection_list);
        // Both counts are checked so the first row is laid out before it is clicked; the list
        // holds the newly starred video and one other.
        waitFor("the video stars", () -> rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        VideoPlayDetailActivity again = (VideoPlayDetailActivity) follow(stars);
        waitFor("the video", () -> "环湖骑行道通车".equals(text(again, R.id.title_tv)));
        assertTrue(player(again).cbStar.isChecked());
    }

    @Test
    public void aShareCountsTheForwardAndAClosedVideoIsNotShared() {
        VideoPlayDetailActivity screen = detail(3);
        screen.findViewById(R.id.share_ib).performClick();
        shareToFirstPlatform();
        // The seeded video 3 has no forward_num; the field appears once the share has been
        // counted.
        waitFor("the forward count", () -> item("video_items", "video_id", 3).has("forward_num"));

        VideoPlayDetailActivity closed = detail(2);
        closed.findViewById(R.id.share_ib).performClick();
        // Video 2 is closed to sharing, so the button gives a refusal toast instead of a dialog.
        assertEquals("此视频不可分享", toast());
    }

    @Test
    public void eachShareOpensOnTheScreenThatShares() {
        VideoPlayDetailActivity first = detail(3);
        first.findViewById(R.id.share_ib).performClick();
        shareToFirstPlatform();
        first.finish();
        VideoPlayDetailActivity next = detail(1);
        next.findViewById(R.id.share_ib).performClick();
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        while (!(shownOn instanceof Activity)) shownOn = ((ContextWrapper) shownOn).getBaseContext();
        assertSame(next, shownOn);
    }

    /** The full-screen copy of the player, made as the full-screen button makes it; the device's frame is a grey picture. */
    private MyJzplayer fullScreen(VideoPlayDetailActivity screen) {
        // The texture view is a static field the player reads, so replacing it gives the
        // screenshot a 16 by 9 grey frame instead of no frame.
        JZMediaManager.textureView = new JZResizeTextureView(screen) {
            @Override
            public Bitmap getBitmap() {
                Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xff888888);
                return frame;
            }
        };
        // The full-screen player is added to this activity's own views, which is why
        // screen.findViewById can find it by the jz_fullscreen_id id.
        player(screen).startWindowFullscreen();
        idle();
        return screen.findViewById(cn.jzvd.R.id.jz_fullscreen_id);
    }

    @Test
    public void aFullScreenScreenshotIsSavedAndShared() {
        // Storage permission is granted first so the screenshot can be written to external
        // storage.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyJzplayer full = fullScreen(detail(1));
        full.ivScreenshot.performClick();
        assertEquals("截屏成功，请分享", toast());
        shareToFirstPlatform();
        File[] shots = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
        assertNotNull(shots);
        // Exactly one file proves one screenshot was written for one click.
        assertEquals(1, shots.length);
    }

    @Test
    public void aScreenshotSharedAfterTheVideosLinkSendsThePictureAloneAndCountsNoForward() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoPlayDetailActivity screen = detail(1);
        screen.findViewById(R.id.share_ib).performClick();
        shareToFirstPlatform();
        // The link share is counted first; its count is kept so the screenshot share can be
        // checked against it.
        waitFor("the forward count", () -> item("video_items", "video_id", 1).has("forward_num"));
        int forwards = item("video_items", "video_id", 1).get("forward_num").getAsInt();

        fullScreen(screen).ivScreenshot.performClick();
        shareToFirstPlatform();
        File shot = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles()[0];
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        // The last share sent must carry only imagePath; none of the video link's fields may
        // remain from the earlier share.
        assertEquals(ShareSDK.getPlatformList().get(0).getName() + " {imagePath=" + shot.getAbsolutePath() + "}",
                shares.get(shares.size() - 1).msg);
        detail(1);
        // Opening the detail again loads video 1 once more; forward_num must still equal the count
        // taken after the link share.
        assertEquals(forwards, item("video_items", "video_id", 1).get("forward_num").getAsInt());
    }

    @Test
    public void aTextSharedAfterTheVideosLinkSendsTheTextAlone() {
        VideoPlayDetailActivity screen = detail(1);
        screen.findViewById(R.id.share_ib).performClick();
        shareToFirstPlatform();
        TMTextShare text = new Gson().fromJson("{\"content\":\"湖区春茶\"}", TMTextShare.class);
        com.pelnelix.ventures.share.util.TMShareUtil.getInstance(screen).shareText(text);
        shareToFirstPlatform();
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        // Like the screenshot case, the text share's fields must be the text alone, with nothing
        // left from the link share.
        assertEquals(ShareSDK.getPlatformList().get(0).getName() + " {text=湖区春茶}", shares.get(shares.size() - 1).msg);
    }

    @Test
    public void fullScreenShowsTheCommentsAsDanmakuWhenSwitchedOn() {
        MyJzplayer full = fullScreen(detail(1));
        assertNotNull(full);
        // The full-screen player loads video 1's two top-level comments as danmaku but keeps them
        // hidden.
        waitFor("the danmaku", () -> full.dmView.getDanmakus().size() == 2);
        assertEquals(View.INVISIBLE, full.dmView.getVisibility());
        full.cbDM.performClick();
        assertEquals(View.VISIBLE, full.dmView.getVisibility());
        // The first danmaku is the text of a seeded comment, so the danmaku are built from the
        // loaded comments.
        assertEquals("航拍用的什么机器？", full.dmView.getDanmakus().get(0).text.toString());
    }
}
