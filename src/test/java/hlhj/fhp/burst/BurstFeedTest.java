/*
 * Robolectric tests run the tip feed against the mock server and check its first load, banners,
 * refresh and paging. They check how each row shows pictures, video, long text and comments, and
 * what its like, comment, share and header buttons do. Row 0 of the RecyclerView is the header
 * with the banner and the button to the user's own tips; three seeded tips follow from row 1,
 * newest first. Tests add tips with addBurst before the feed opens or before a pull, and read the
 * server's state back to check what was stored. Pictures are identified by their centre pixel's
 * colour, and a synchronized block on the server holds its answers back while the test acts.
 */
package hlhj.fhp.burst;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import hlhj.fhp.burst.activitys.MyBurstAty;
import hlhj.fhp.burst.activitys.VideoPlayAty;
import hlhj.fhp.burst.fragment.BurstFgm;
import hlhj.fhp.burst.ninegrid.NineGridView;
import hlhj.fhp.burst.ninegrid.preview.ImagePreviewActivity;

import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed: its load, banner, paging, rows and what a row's buttons do. */
public class BurstFeedTest extends BurstTestBase {

    /**
     * The centre pixel tells which served picture was drawn without comparing whole bitmaps.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theFeedShowsTheServersTipsNewestFirstWithTheirWritersAndLikes() {
        RecyclerView list = list(feed());
        // Four items: the header and the three seeded tips.
        assertEquals(4, list.getAdapter().getItemCount());
        View first = row(list, 1);
        assertEquals("图书馆周末开放到晚上九点。", text(first, R.id.tvContent));
        assertEquals("13800000002", text(first, R.id.userName));
        // The like count is shown as the heart's text.
        assertEquals("2", text(first, R.id.btZan));
        assertEquals("湖边人", text(row(list, 2), R.id.userName));
    }

    @Test
    public void aRowShowsItsWritersAvatar() {
        ImageView avatar = row(list(feed()), 2).findViewById(R.id.userIcon);
        waitFor("湖边人's avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == Color.rgb(40, 120, 200));
    }

    @Test
    public void aStaleTokenIsClearedAndTheRetryBringsTheTipsAndTheBanners() {
        // Takes the first stored user and gives it a token the server no longer accepts.
        TMUser user = new Gson().fromJson(state("users").get(0), TMUser.class);
        user.setToken("stale");
        TMSharedPUtil.saveTMUser(app, user);
        // Opens the screen that holds the feed, so its first load runs with the stale token.
        RecyclerView list = list(Robolectric.buildActivity(PcUserThreeFragmentActivity.class).setup().get());
        // The banner view's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) list.getChildAt(0).findViewById(R.id.banner)).getChildAt(0);
        waitFor("the retry's banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The token is cleared to "" and the retry still brings all three tips.
        assertEquals("", TMSharedPUtil.getTMToken(app));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void theListScrollsWhileARefreshRunsAndAFailedRefreshEndsThePullAndTheDialog() {
        // Ten added tips give 13 in all; the first page holds 10, so the list shows 11 rows with
        // the header.
        for (int id = 4; id <= 13; id++) addBurst(id, "M1002", "爆料" + id, 0, "");
        Activity tips = feed();
        waitForRows(list(tips), 11);
        synchronized (server) { // the refresh's answer waits while the user scrolls
            pull(tips, true);
            // Scrolling 3000 px while the refresh's answer is held shows the list still moves;
            // once the lock ends, the answer restores the 11 rows.
            list(tips).scrollBy(0, 3000);
            idle();
        }
        waitForRows(list(tips), 11);
        // With the server stopped the next refresh fails, yet the loading dialog must still go and
        // the spring view must return to scroll 0.
        server.stop();
        pull(tips, true);
        waitForTheLoadingDialogToGo();
        waitFor("the pull ended", () -> tips.findViewById(R.id.spView).getScrollY() == 0);
    }

    @Test
    public void theFeedClosedBeforeItsListArrivesLetsTheAnswerGo() {
        synchronized (server) { // the list's answer waits until the feed is gone
            openFeed();
            // The host activity is torn down while the list's answer is held, and the test passes
            // once the dialog is gone.
            host.pause().stop().destroy();
        }
        waitForTheLoadingDialogToGo();
    }

    @Test
    public void aTokenGoneStaleWhileTheFeedIsOpenLeavesEachBannerOnce() {
        logIn();
        RecyclerView list = list(feed());
        ViewPager pager = (ViewPager) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
        // Only the token changes while the feed is open; pausing and resuming makes the feed load
        // again with it.
        TMSharedPUtil.saveTMToken(app, "stale");
        host.pause().resume();
        waitFor("the stale token cleared", () -> "".equals(TMSharedPUtil.getTMToken(app)));
        // A second of looper time lets any extra banner load land; the count must stay at 2 and
        // not grow.
        idleFor(1000);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void theBannerShowsTheServersBannersAndMovesOn() {
        RecyclerView list = list(feed());
        ViewPager pager = (ViewPager) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ImageView first = (ImageView) pager.getChildAt(0);
        waitFor("the first banner's picture", () -> first.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) first.getDrawable()).getBitmap()) == Color.rgb(52, 120, 190));
        // 3.1 s of looper time is long enough for the banner to move to its second page on its
        // own.
        idleFor(3100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        Activity tips = feed();
        // Tip 4 is newer than the seeded tips, so after the refresh it sits at row 1.
        addBurst(4, "M1001", "新的爆料", 0, "");
        pull(tips, true);
        waitForRows(list(tips), 5);
        assertEquals("新的爆料", text(row(list(tips), 1), R.id.tvContent));
    }

    @Test
    public void pullingUpAddsTheNextPage() {
        for (int id = 4; id <= 13; id++) addBurst(id, "M1002", "爆料" + id, 0, "");
        Activity tips = feed();
        waitForRows(list(tips), 11);
        pull(tips, false);
        // The second page brings the last three tips, 11 + 3 = 14, and row 11 is the newest seeded
        // tip.
        waitForRows(list(tips), 14);
        assertEquals("图书馆周末开放到晚上九点。", text(row(list(tips), 11), R.id.tvContent));
    }

    @Test
    public void aRowShowsItsPicturesItsVideoOrNeither() {
        // Type 2 with a cover and a video URL makes this tip a video; it takes row 1 and pushes
        // the seeded tips down to rows 2 to 4.
        addBurst(4, "M1001", "视频", 2, "/img/burst_pic1.png", server.baseUrl() + "/uploads/v.mp4");
        RecyclerView list = list(feed());
        View video = row(list, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.thumbLo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.nineGrideView).getVisibility());
        View text = row(list, 2);
        // The seeded tip at row 2 has neither pictures nor video.
        assertEquals(View.GONE, text.findViewById(R.id.thumbLo).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.nineGrideView).getVisibility());
        NineGridView grid = row(list, 3).findViewById(R.id.nineGrideView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid's two children are its two pictures, and the big picture URL carries the
        // server's base URL before the stored path.
        assertEquals(2, grid.getChildCount());
        assertEquals(server.baseUrl() + "/img/burst_pic2.png", grid.getAdapter().getImageInfo().get(1).getBigImageUrl());
    }

    @Test
    public void aLongTextShowsItsFirst70CharactersUntilExpanded() {
        // Row 3 is seeded tip 1, whose content is longer than 70 characters.
        View row = row(list(feed()), 3);
        String full = burst(1).get("content").getAsString();
        // The text is cut to characters 0 to 69 until the expand button is pressed; then the full
        // text shows and the button hides.
        assertEquals(full.substring(0, 70), text(row, R.id.tvContent));
        row.findViewById(R.id.btCheckAllContent).performClick();
        assertEquals(full, text(row, R.id.tvContent));
        assertEquals(View.GONE, row.findViewById(R.id.btCheckAllContent).getVisibility());
    }

    @Test
    public void aVideoRowPlaysTheVideoWithItsCover() {
        String url = server.baseUrl() + "/uploads/v.mp4";
        addBurst(4, "M1001", "视频", 2, "/img/burst_pic1.png", url);
        Activity tips = feed();
        row(list(tips), 1).findViewById(R.id.thumbLo).performClick();
        Intent next = shadowOf(tips).peekNextStartedActivity();
        // The cover URL reaches the player as the "img" extra.
        assertEquals(server.baseUrl() + "/img/burst_pic1.png", next.getStringExtra("img"));
        Activity player = follow(tips);
        assertEquals(VideoPlayAty.class, player.getClass());
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void moreThanThreeCommentsShowTheFirstThreeReversedAndTheAllButton() {
        RecyclerView list = list(feed());
        View busy = row(list, 1);
        ListView comments = busy.findViewById(R.id.commentListView);
        // A tip with four comments shows three lines, and a reply line reads writer, 回复, then the
        // answered writer.
        assertEquals(Arrays.asList("湖边人：自习室也开吗", "13800000002 回复 湖边人：是的，终于延长了", "湖边人：太好了"),
                Arrays.asList(line(comments, 0), line(comments, 1), line(comments, 2)));
        assertEquals(View.VISIBLE, busy.findViewById(R.id.btCheckAll).getVisibility());
        View quiet = row(list, 3);
        // A tip with one comment shows it and hides the all-comments button.
        assertEquals(1, ((ListView) quiet.findViewById(R.id.commentListView)).getAdapter().getCount());
        assertEquals(View.GONE, quiet.findViewById(R.id.btCheckAll).getVisibility());
    }

    @Test
    public void aCommentFromTheBoxIsStoredAndShowsUnderTheTip() {
        logIn();
        RecyclerView list = list(feed());
        // Row 2 is seeded tip 2, which has no comments before this one.
        row(list, 2).findViewById(R.id.btComment).performClick();
        sendFromBox("好消息");
        List<JsonObject> stored = comments(2);
        assertEquals(1, stored.size());
        assertEquals("好消息", stored.get(0).get("content").getAsString());
        // pid 0 marks a comment on the tip itself; it shows under the tip with the sender's mobile
        // number as the name.
        assertEquals(0, stored.get(0).get("pid").getAsInt());
        assertEquals("13800000001：好消息", line(row(list, 2).findViewById(R.id.commentListView), 0));
    }

    @Test
    public void tappingACommentAnswersIt() {
        logIn();
        RecyclerView list = list(feed());
        ListView comments = row(list, 3).findViewById(R.id.commentListView);
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        sendFromBox("同意");
        assertEquals(5, comments(1).get(1).get("pid").getAsInt());
        assertEquals("13800000001 回复 湖边人：同意", line(row(list, 3).findViewById(R.id.commentListView), 1));
    }

    @Test
    public void theHeartLikesAndTakesTheLikeBack() {
        logIn();
        RecyclerView list = list(feed());
        TextView zan = row(list, 2).findViewById(R.id.btZan);
        zan.performClick();
        waitFor("the like", () -> "1".equals(zan.getText().toString()));
        // The like is stored in the tip's lauds under the member code, and the second tap removes
        // it.
        assertTrue(burst(2).getAsJsonArray("lauds").toString().contains("M1001"));
        zan.performClick();
        waitFor("the like taken back", () -> "0".equals(zan.getText().toString()));
        assertEquals(0, burst(2).getAsJsonArray("lauds").size());
    }

    @Test
    public void aLikeWithoutLoginShowsTheServersRefusal() {
        RecyclerView list = list(feed());
        row(list, 2).findViewById(R.id.btZan).performClick();
        waitFor("the refusal", () -> "请先登录".equals(toast()));
        // The count stays at 0 after the refusal.
        assertEquals("0", text(row(list, 2), R.id.btZan));
    }

    @Test
    public void shareOffersTheSetUpPlatforms() {
        RecyclerView list = list(feed());
        row(list, 1).findViewById(R.id.btShare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only checks that a dialog with at least one platform is shown.
        assertTrue(dialog.getListView().getAdapter().getCount() > 0);
    }

    @Test
    public void theHeaderButtonOpensMyTipsAndExitClosesTheFeed() {
        Activity tips = feed();
        TextView go = row(list(tips), 0).findViewById(R.id.btGoBurst);
        assertEquals("我要\n爆料", go.getText().toString());
        go.performClick();
        // The header button opens the user's own tips, and the exit button finishes the feed.
        assertEquals(MyBurstAty.class, activityClass(shadowOf(tips).getNextStartedActivity()));
        tips.findViewById(R.id.btExit).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void theFeedAsksForItsPermissionsAndTakesTheThemeColour() {
        TMSharedPUtil.saveTMThemeColor(app, "#0a7e3d");
        Activity tips = feed();
        List<String> asked = Arrays.asList(shadowOf(tips).getLastRequestedPermission().requestedPermissions);
        // The feed asks for all four permissions in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked);
        // The title bar takes the saved theme colour as a plain colour background.
        assertEquals(Color.parseColor("#0a7e3d"), ((ColorDrawable) tips.findViewById(R.id.loTittle).getBackground()).getColor());
    }

    @Test
    public void thePreviewShowsTheWholePicture() {
        Activity tips = feed();
        ((ViewGroup) row(list(tips), 2).findViewById(R.id.nineGrideView)).getChildAt(0).performClick();
        // Finds the first ImageView under the preview's window.
        ImageView page = find(follow(tips).getWindow().getDecorView(), ImageView.class);
        waitFor("the picture", () -> page.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) page.getDrawable()).getBitmap()) == Color.rgb(90, 160, 90));
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // Equal width and height for the square picture show the preview kept the picture's
        // proportions.
        assertEquals("the square picture's width to its height", shown.getWidth(), shown.getHeight());
    }

    @Test
    public void aPictureOpensThePreviewAndTheFeedKeepsItsPlaceOnReturn() {
        Activity tips = feed();
        NineGridView grid = row(list(tips), 2).findViewById(R.id.nineGrideView);
        grid.getChildAt(1).performClick();
        Activity preview = follow(tips);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        // The page counter reads 2/2 for the second of two pictures.
        assertTrue(texts(preview.getWindow().getDecorView()).contains("2/2"));
        addBurst(4, "M1001", "新的爆料", 0, "");
        host.pause().resume();
        // After returning from the preview, a second of looper time brings no reload: still four
        // rows even though tip 4 was added.
        idleFor(1000);
        assertEquals(4, list(tips).getAdapter().getItemCount());
        // That resume clears the flag that skipped the reload, so the next resume loads the new
        // tip.
        assertFalse(BurstFgm.Companion.isFromImage());
        host.pause().resume();
        waitForRows(list(tips), 5);
    }
}
