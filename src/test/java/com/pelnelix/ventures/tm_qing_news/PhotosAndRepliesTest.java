/*
 * Opens photo sets from a shared host screen through NavigateUtils, then checks both the screen's
 * views and the records that each action leaves in the server's state. The photos helper waits for
 * a set's title before any test touches it, because the set loads after the screen opens. The
 * replies helper that takes a screen builds on it to reach a comment's replies dialog. The replies
 * helper that takes an id reads stored reply counts, so tests can wait on the server rather than
 * on the screen. Tests that need a member call logIn before opening a set, since the like state
 * follows the stored user.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo set: pictures, like, star, share, comments; and a comment's replies dialog. */
public class PhotosAndRepliesTest extends NewsTestBase {

    /**
     * The set is started from host(), and opened picks up the screen that host started last; a
     * non-empty title is what marks the set as loaded. Type 1 opens a photo set and type 2 a
     * theme, as the theme test shows with photos(1, 2).
     */
    private TMNewsPhotosActivity photos(int id, int type) {
        NavigateUtils.navigate2Pic(host(), id, type);
        TMNewsPhotosActivity photos = opened(TMNewsPhotosActivity.class);
        waitFor("the set", () -> texts(photos.findViewById(R.id.photo_title)).length() > 0);
        return photos;
    }

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts the stored comments whose pid is the given comment id, which are its replies; with
     * the seed, comment 1 has 13 and one sent reply makes 14. The list is walked while holding the
     * server's monitor, so the read does not overlap code that locks the same object.
     */
    private int replies(int commentId) {
        int n = 0;
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("news_comments")) {
                if (e.getAsJsonObject().get("pid").getAsInt() == commentId) n++;
            }
        }
        return n;
    }

    /** Opens the set's comments, checks the reply line of the comment in the given row, and opens its replies. */
    private View replies(TMNewsPhotosActivity photos, int position, String replyLine) {
        // The expected comment count is fixed at two, which holds for set 40, so this helper only
        // fits sets with exactly two comments.
        photos.findViewById(R.id.comments).performClick();
        RecyclerView comments = photos.findViewById(R.id.recycler_view);
        waitFor("the comments", () -> comments.getAdapter().getItemCount() == 2);
        // row scrolls to the position first, since a RecyclerView binds holders only for rows in
        // sight.
        View comment = row(comments, position);
        assertEquals(replyLine, text(comment, R.id.comment_replies));
        comment.findViewById(R.id.comment_replies).performClick();
        idle();
        // The dialog is found by its "replies" tag; if clicking the reply line did not show it,
        // this line throws.
        return ((SubCommentsDialog) photos.getSupportFragmentManager().findFragmentByTag("replies")).getView();
    }

    /**
     * A logged-in member likes, stars and comments on set 40, and each step is checked both on the
     * screen and in the server's stored items.
     */
    @Test
    public void aPhotoSetShowsItsPicturesAndTakesLikesStarsAndComments() {
        logIn();
        TMNewsPhotosActivity photos = photos(40, 1);
        View screen = photos.getWindow().getDecorView();
        assertEquals("图集：油菜花开满湖岸", text(screen, R.id.photo_title));
        assertEquals("1/3", text(screen, R.id.photo_index));
        assertEquals("第1张：湖光山色", text(screen, R.id.photo_text));
        assertEquals("评论 2", text(screen, R.id.comments));

        photos.findViewById(R.id.like).performClick();
        waitFor("the like", () -> text(screen, R.id.like).equals("赞 1"));
        // The like is stored as one entry in the item's likes array.
        assertEquals(1, stored("news_items", "information_id", 40).getAsJsonArray("likes").size());
        photos.findViewById(R.id.star).performClick();
        waitFor("the star", () -> "收藏成功".equals(toast()));
        // The newest star entry carries, under extend.androidInfo, the screen class and the JSON
        // parameters that reopen it, here id 40 and pic_type 1.
        JsonArray stars = server.state().getAsJsonArray("stars");
        JsonObject star = stars.get(stars.size() - 1).getAsJsonObject().getAsJsonObject("extend").getAsJsonObject("androidInfo");
        assertEquals("the star list reopens this screen", TMNewsPhotosActivity.class.getName(), star.get("src").getAsString());
        assertEquals("{\"information_id\":40,\"pic_type\":1}", star.get("paramStr").getAsString());

        // The comment goes into the list that is already open: the row count moves from 2 to 3 and
        // the comments label follows.
        photos.findViewById(R.id.comments).performClick();
        RecyclerView list = photos.findViewById(R.id.recycler_view);
        waitFor("the comments", () -> list.getAdapter().getItemCount() == 2);
        ((EditText) photos.findViewById(R.id.et_input)).setText("好看");
        photos.findViewById(R.id.send).performClick();
        waitFor("the new comment", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("评论成功", toast());
        assertEquals("评论 3", text(screen, R.id.comments));
    }

    /**
     * Run logged out, type 2 reads a theme's details and comments, so theme 1 shows its own title,
     * two pictures and one comment.
     */
    @Test
    public void aThemeSetTakesItsDetailsAndCommentsFromTheThemePaths() {
        TMNewsPhotosActivity photos = photos(1, 2);
        View screen = photos.getWindow().getDecorView();
        assertEquals("专题：湖区生态保护", text(screen, R.id.photo_title));
        assertEquals("1/2", text(screen, R.id.photo_index));
        assertEquals("评论 1", text(screen, R.id.comments));
    }

    @Test
    public void aSetThatMayNotBeSharedAndAMissingOneSaySo() {
        // Set 41 refuses sharing at once with a toast, with no wait, and liking while logged out
        // starts the login action instead of sending a like.
        TMNewsPhotosActivity photos = photos(41, 1);
        photos.findViewById(R.id.share).performClick();
        assertEquals("不允许分享", toast());
        photos.findViewById(R.id.like).performClick();
        assertEquals("liking asks for the login", "com.pelnelix.ventures.kanhujian.usercenter.login",
                shadowOf(photos).getNextStartedActivity().getAction());

        // An id the server does not have, 999, makes the screen finish with a toast.
        NavigateUtils.navigate2Pic(host(), 999, 1);
        TMNewsPhotosActivity missing = opened(TMNewsPhotosActivity.class);
        waitFor("the end of the screen", missing::isFinishing);
        assertEquals("内容不存在", toast());
    }

    @Test
    public void theSetFollowsTheStoredMemberAfterALogoutAndAnotherLogin() {
        // The like's selected state follows the member the set was loaded for: after clearTMUser a
        // fresh set 40 shows no like.
        logIn();
        TMNewsPhotosActivity photos = photos(40, 1);
        photos.findViewById(R.id.like).performClick();
        waitFor("the like", () -> photos.findViewById(R.id.like).isSelected());
        TMSharedPUtil.clearTMUser(app);
        assertFalse("logged out, the set is not asked for as the member's", photos(40, 1).findViewById(R.id.like).isSelected());

        // Unlike logIn, this second seeded user is saved as it is stored, with no token set; the
        // reply sent below is stored under its member_id.
        TMUser other = new Gson().fromJson(server.state().getAsJsonArray("users").get(1), TMUser.class);
        TMSharedPUtil.saveTMUser(app, other);
        // Row 0 holds comment 1, whose 13 stored replies show on its reply line.
        View dialog = replies(photos(40, 1), 0, "13条回复");
        ((EditText) dialog.findViewById(R.id.et_input)).setText("同意");
        dialog.findViewById(R.id.send).performClick();
        waitFor("the reply", () -> replies(1) == 14);
        JsonArray all = server.state().getAsJsonArray("news_comments");
        assertEquals(other.getMember_id(), all.get(all.size() - 1).getAsJsonObject().get("member_id").getAsInt());
    }

    @Test
    public void aCommentWithNoRepliesOpensTheReplyBox() {
        // Logged out, row 1 is a comment without replies: its line shows only the reply label, and
        // the dialog opens with the input shown.
        View dialog = replies(photos(40, 1), 1, "回复");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_input).getVisibility());
    }

    @Test
    public void theRepliesDialogPagesRepliesSendsOneAndLikesOne() {
        // The dialog shows a first page of 10 replies; autoLoadMore returns true when it starts
        // the next load, which adds the last 3 for 13 in all.
        logIn();
        View view = replies(photos(40, 1), 0, "13条回复");
        RecyclerView list = view.findViewById(R.id.recycler_view);
        SmartRefreshLayout layout = view.findViewById(R.id.refreshLayout);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Runs 300 ms of the looper's posted work before the load-more is asked for.
        idleFor(300);
        assertTrue(layout.autoLoadMore());
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 13);

        // A send with an empty input stores nothing, so the count stays at 13.
        view.findViewById(R.id.send).performClick();
        idle();
        assertEquals("an empty reply is not sent", 13, replies(1));
        ((EditText) view.findViewById(R.id.et_input)).setText("同意");
        view.findViewById(R.id.send).performClick();
        waitFor("the reply", () -> "评论成功".equals(toast()));
        assertEquals(14, replies(1));
        // A successful send empties the input.
        assertEquals("", ((EditText) view.findViewById(R.id.et_input)).getText().toString());

        // After the send the list goes back to its first page of 10, and a further load-more
        // brings all 14.
        waitFor("the reloaded first page", () -> list.getAdapter().getItemCount() == 10);
        idleFor(300);
        assertTrue("the thread pages again", layout.autoLoadMore());
        waitFor("all 14", () -> list.getAdapter().getItemCount() == 14);
        // Row 0 is stored comment 3: liking it puts the member id 1001 first in that comment's
        // likes.
        TextView like = row(list, 0).findViewById(R.id.comment_like);
        assertEquals("赞 0", like.getText().toString());
        like.performClick();
        waitFor("the like shown", () -> "赞 1".equals(((TextView) row(list, 0).findViewById(R.id.comment_like)).getText().toString()));
        JsonArray likes = stored("news_comments", "comment_id", 3).getAsJsonArray("likes");
        assertEquals(1001, likes.get(0).getAsInt());
    }

    /**
     * Sends a reply, waits until the server has stored it, and closes the dialog before the screen
     * handles the answer. Any error that the late answer causes goes to RxJava's error handler and
     * is collected; the finally block resets the handler so later tests keep the default.
     */
    @Test
    public void aReplyThatComesBackAfterTheDialogClosedIsLeftAlone() throws Exception {
        logIn();
        TMNewsPhotosActivity photos = photos(40, 1);
        View view = replies(photos, 0, "13条回复");
        RecyclerView list = view.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ((EditText) view.findViewById(R.id.et_input)).setText("同意");
            view.findViewById(R.id.send).performClick();
            // Real time, up to 10 s: the server stores the reply on its own, and no idle() runs in
            // this loop, so the screen has not handled the answer when the dialog closes.
            long end = System.currentTimeMillis() + 10000;
            while (replies(1) < 14 && System.currentTimeMillis() < end) Thread.sleep(20); // the answer is on its way
            view.findViewById(R.id.close).performClick();
            // Carries out the dialog's dismissal now rather than on a later looper turn, so the
            // answer reaches a dialog that is already closed.
            photos.getSupportFragmentManager().executePendingTransactions();
            // For up to 1 s the looper runs in short steps to deliver the answer; the loop stops
            // early once an error is caught.
            for (end = System.currentTimeMillis() + 1000; errors.isEmpty() && System.currentTimeMillis() < end; ) {
                idleFor(10);
                Thread.sleep(20);
            }
            // Comparing the list as text puts any caught error into the failure message.
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
