/*
 * Robolectric tests open the busiest tip's detail from the feed and check its header row, its
 * comment rows and the comment box. They also check what sending does to the comments the mock
 * server stores. detail() clicks the feed row's all-comments button, follows the started activity
 * and waits for the header plus four comment rows. comments(3) reads what the server holds for
 * that tip, which the sending tests compare before and after. The sending tests log in first,
 * except the one that checks the refusal.
 */
package hlhj.fhp.burst;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import hlhj.fhp.burst.activitys.BurstDetailAty;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tip's detail: its header, its comments and answering them. */
public class BurstDetailTest extends BurstTestBase {

    /** The detail of the feed's busiest tip (4 comments), opened by its "all comments" button. */
    private Activity detail() {
        // Feed row 0 is the header, so row 1 is the first tip, the one with four comments.
        Activity tips = feed();
        row(list(tips), 1).findViewById(R.id.btCheckAll).performClick();
        Activity detail = follow(tips);
        assertEquals(BurstDetailAty.class, detail.getClass());
        // Five rows: the tip's own header and its four comments.
        waitForRows(list(detail), 5);
        return detail;
    }

    private void send(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.etContent)).setText(text);
        detail.findViewById(R.id.btSend).performClick();
    }

    @Test
    public void theAllButtonOpensTheTipWithItsCommentsNewestFirstAndTheCommentsTheyAnswer() {
        Activity detail = detail();
        RecyclerView list = list(detail);
        View head = row(list, 0);
        assertEquals("13800000002", text(head, R.id.userName));
        assertEquals("图书馆周末开放到晚上九点。", text(head, R.id.tvContent));
        View newest = row(list, 1);
        assertEquals("也开", text(newest, R.id.tvContent));
        // The newest comment answers another, so its reply block shows that comment's writer and
        // text; the oldest answers nothing, and its block is made invisible rather than removed.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.lorep).getVisibility());
        assertEquals("@湖边人:", text(newest, R.id.name));
        assertEquals("自习室也开吗", text(newest, R.id.tvRep));
        View oldest = row(list, 4);
        assertEquals("太好了", text(oldest, R.id.tvContent));
        assertEquals(View.INVISIBLE, oldest.findViewById(R.id.lorep).getVisibility());
    }

    @Test
    public void theCommentButtonWritesOnTheTipAndSendingReloadsTheComments() {
        logIn();
        Activity detail = detail();
        detail.findViewById(R.id.btComment).performClick();
        // The comment button focuses the box so the user can comment on the tip itself.
        assertTrue(detail.findViewById(R.id.etContent).hasFocus());
        send(detail, "我也去");
        waitForRows(list(detail), 6);
        List<JsonObject> stored = comments(3);
        // The new comment is the fifth one stored, with pid 0, meaning it answers no other
        // comment.
        assertEquals("我也去", stored.get(4).get("content").getAsString());
        assertEquals(0, stored.get(4).get("pid").getAsInt());
        assertEquals("我也去", text(row(list(detail), 1), R.id.tvContent));
        // After sending, the hint returns to the prompt for writing on the tip.
        assertEquals("写评论", ((EditText) detail.findViewById(R.id.etContent)).getHint().toString());
    }

    @Test
    public void tappingACommentMakesTheNextOneAnswerIt() {
        logIn();
        Activity detail = detail();
        // Tapping row 2, the comment with id 3, makes the next sent comment answer it, which is
        // stored as pid 3.
        row(list(detail), 2).findViewById(R.id.lo).performClick();
        send(detail, "开的");
        waitForRows(list(detail), 6);
        assertEquals(3, comments(3).get(4).get("pid").getAsInt());
        View answer = row(list(detail), 1);
        assertEquals("@湖边人:", text(answer, R.id.name));
        assertEquals("自习室也开吗", text(answer, R.id.tvRep));
    }

    @Test
    public void theCommentButtonAfterTappingACommentOffersToWriteOnTheTipAgain() {
        Activity detail = detail();
        EditText box = detail.findViewById(R.id.etContent);
        row(list(detail), 2).findViewById(R.id.lo).performClick();
        // The hint names the writer being answered until the comment button resets it.
        assertEquals("回复 湖边人", box.getHint().toString());
        detail.findViewById(R.id.btComment).performClick();
        assertEquals("写评论", box.getHint().toString());
    }

    @Test
    public void commentsThatFailToLoadTakeTheDialogDownAndSaySo() {
        Activity tips = feed();
        // The server is stopped before the detail opens, so the detail's comment request fails.
        server.stop();
        row(list(tips), 1).findViewById(R.id.btCheckAll).performClick();
        follow(tips);
        waitFor("the failure shown", () -> "网络异常".equals(toast()));
        waitForTheLoadingDialogToGo();
    }

    @Test
    public void sendingWithoutLoginShowsTheRefusalAndKeepsTheComments() {
        Activity detail = detail();
        send(detail, "我也去");
        waitFor("the refusal", () -> "请先登录".equals(toast()));
        // Still four stored comments and five rows: the refused comment reaches neither the server
        // nor the list.
        assertEquals(4, comments(3).size());
        assertEquals(5, list(detail).getAdapter().getItemCount());
    }
}
