/*
 * Tests the member's own tips screen, MyBurstAty, opened by the button in the feed's header row.
 * Most tests sign in with logIn, open the list through myTips, and wait for the rows. They then
 * tap row buttons and check either the row's text, the server's state arrays (a tip's lauds,
 * burst_comments) or the activity that was started. Position 0 is always the header, so position 1
 * is the first tip.
 */
package hlhj.fhp.burst;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import hlhj.fhp.burst.activitys.BurstDetailAty;
import hlhj.fhp.burst.activitys.GoLoginDialog;
import hlhj.fhp.burst.activitys.MyBurstAty;
import hlhj.fhp.burst.activitys.ToBurstAty;
import hlhj.fhp.burst.ninegrid.preview.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tips: the member's own list, opened from the feed's header. */
public class MyBurstTest extends BurstTestBase {

    /**
     * follow returns the activity the feed started, and the class check fails fast if the header
     * button led somewhere else.
     */
    private Activity myTips() {
        Activity tips = feed();
        row(list(tips), 0).findViewById(R.id.btGoBurst).performClick();
        Activity mine = follow(tips);
        assertEquals(MyBurstAty.class, mine.getClass());
        return mine;
    }

    @Test
    public void myTipsListOnlyTheMembersOwnTipsOnce() {
        logIn();
        Activity mine = myTips();
        // Two rows are the header and the one seeded tip of M1001, burst 2.
        waitForRows(list(mine), 2);
        // Idling further and counting again catches a second load that would append the same tip
        // twice.
        idleFor(1000);
        assertEquals(2, list(mine).getAdapter().getItemCount());
        View row = row(list(mine), 1);
        assertEquals("东门的路灯修好了，晚上散步亮堂多了。", text(row, R.id.tvContent));
        assertEquals("湖边人", text(row, R.id.userName));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownStartsAgain() {
        logIn();
        // Ten more tips make eleven for M1001. The first load shows header plus ten tips (11
        // rows), pulling up brings the eleventh (12), and pulling down reloads page one (11
        // again).
        for (int id = 4; id <= 13; id++) addBurst(id, "M1001", "我的" + id, 0, "");
        Activity mine = myTips();
        waitForRows(list(mine), 11);
        pull(mine, false);
        waitForRows(list(mine), 12);
        // The seeded tip comes last, at position 11, so it arrived with the second page.
        assertEquals("东门的路灯修好了，晚上散步亮堂多了。", text(row(list(mine), 11), R.id.tvContent));
        pull(mine, true);
        idleFor(1000);
        waitForRows(list(mine), 11);
    }

    @Test
    public void aRefreshOrALikeThatFailsTakesTheDialogDown() {
        logIn();
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        // With the server stopped, both the like and the refresh fail, and each must still dismiss
        // the loading dialog.
        server.stop();
        row(list(mine), 1).findViewById(R.id.btZan).performClick();
        waitForTheLoadingDialogToGo();
        assertEquals("0", text(row(list(mine), 1), R.id.btZan));
        pull(mine, true);
        waitForTheLoadingDialogToGo();
        // The spring box scrolling back to 0 shows the failed refresh ended the pull.
        waitFor("the pull ended", () -> mine.findViewById(R.id.spView).getScrollY() == 0);
    }

    @Test
    public void theAllTextButtonOpensALongTipOfMine() {
        logIn();
        // A 100-character tip is long enough that the row collapses it to 4 lines, and the
        // all-text button raises that to 20.
        char[] long100 = new char[100];
        java.util.Arrays.fill(long100, '灯');
        addBurst(4, "M1001", new String(long100), 0, "");
        Activity mine = myTips();
        waitForRows(list(mine), 3);
        View row = row(list(mine), 1);
        TextView content = row.findViewById(R.id.tvContent);
        assertEquals(4, content.getMaxLines());
        row.findViewById(R.id.btCheckAllContent).performClick();
        assertEquals(20, content.getMaxLines());
    }

    @Test
    public void withoutLoginTheLoginDialogShowsAndCancelClosesMyTips() {
        // No logIn here, so there is no saved user and the login dialog appears instead of the
        // list.
        Activity mine = myTips();
        waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof GoLoginDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btCancel).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void theHeartLikesMyOwnTipAndTheCountStaysWhenTheRowIsRedrawn() {
        logIn();
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        TextView zan = row(list(mine), 1).findViewById(R.id.btZan);
        zan.performClick();
        waitFor("the like", () -> "1".equals(zan.getText().toString()));
        // A like stores the member code in the tip's lauds, and a second tap removes it again.
        assertEquals("[\"M1001\"]", burst(2).getAsJsonArray("lauds").toString());
        // Sending a comment redraws the row, and the like count must survive that redraw.
        row(list(mine), 1).findViewById(R.id.btComment).performClick();
        sendFromBox("亮多了");
        assertEquals("1", text(row(list(mine), 1), R.id.btZan));
        row(list(mine), 1).findViewById(R.id.btZan).performClick();
        waitFor("the like taken back", () -> "0".equals(text(row(list(mine), 1), R.id.btZan)));
        assertEquals(0, burst(2).getAsJsonArray("lauds").size());
    }

    @Test
    public void theAllButtonOpensTheDetailOfMyTipUnderTheNameTheRowShows() {
        logIn();
        synchronized (server) {
            state("users").get(0).getAsJsonObject().addProperty("member_nickname", ""); // no nickname: the row shows the name
            // Four comments on burst 2 by M1002, ids 11 to 14, with rising create_at values. The
            // detail then holds the tip plus four comments (5 rows), with the newest, 评论4, first.
            for (int i = 1; i <= 4; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", 10 + i);
                c.addProperty("burst_id", 2);
                c.addProperty("member_code", "M1002");
                c.addProperty("pid", 0);
                c.addProperty("content", "评论" + i);
                c.addProperty("create_at", 1765100000 + i);
                state("burst_comments").add(c);
            }
        }
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        row(list(mine), 1).findViewById(R.id.btCheckAll).performClick();
        Activity detail = follow(mine);
        assertEquals(BurstDetailAty.class, detail.getClass());
        RecyclerView list = list(detail);
        waitForRows(list, 5);
        assertEquals("东门的路灯修好了，晚上散步亮堂多了。", text(row(list, 0), R.id.tvContent));
        assertEquals("13800000001", text(row(list, 0), R.id.userName));
        assertEquals("评论4", text(row(list, 1), R.id.tvContent));
    }

    @Test
    public void aPicturePreviewedFromMyTipsLeavesTheFeedToReloadOnReturn() {
        logIn();
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        ((ViewGroup) row(list(mine), 1).findViewById(R.id.nineGrideView)).getChildAt(0).performClick();
        // The preview sets BurstFgm's static image flag, which clearStatics resets after each
        // test.
        assertEquals(ImagePreviewActivity.class, follow(mine).getClass());
        addBurst(4, "M1001", "新的爆料", 0, "");
        // Pausing and resuming the feed host triggers the reload: header plus three seeded tips
        // plus the new one makes 5 rows.
        host.pause().resume();
        waitForRows(list(host.get()), 5);
    }

    @Test
    public void theHeaderButtonOpensPostATip() {
        logIn();
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        row(list(mine), 0).findViewById(R.id.btGoBurst).performClick();
        // Only the started intent's target class is checked; the post screen itself is not
        // launched.
        assertEquals(ToBurstAty.class, activityClass(shadowOf(mine).getNextStartedActivity()));
    }

    @Test
    public void aCommentFromMyTipsIsStoredAndShowsUnderIt() {
        logIn();
        Activity mine = myTips();
        waitForRows(list(mine), 2);
        row(list(mine), 1).findViewById(R.id.btComment).performClick();
        sendFromBox("亮多了");
        assertEquals("亮多了", comments(2).get(0).get("content").getAsString());
        // The preview line joins the shown name and the text with a full-width colon.
        assertEquals("13800000001：亮多了", line(row(list(mine), 1).findViewById(R.id.commentListView), 0));
    }
}
