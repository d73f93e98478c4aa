package hlhj.fhp.burst;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;

import hlhj.fhp.burst.customView.LoadingDialog;
import hlhj.fhp.burst.fragment.BurstFgm;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tips as a user reaches them: the user centre's 爆料 row, against the server stand-in. */
abstract class BurstTestBase extends AppTestBase {

    /** The preview's flag and the file provider's roots (the last test's data folder) live in statics. */
    @After
    public void clearStatics() throws Exception {
        BurstFgm.Companion.setFromImage(false);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs in member M1001 with its seeded token. */
    protected void logIn() {
        TMUser user = new Gson().fromJson(server.state().getAsJsonArray("users").get(0), TMUser.class);
        user.setToken("token-M1001");
        TMSharedPUtil.saveTMUser(app, user);
    }

    /** The feed's host screen, as the user centre's 爆料 row starts it; its controller drives its lifecycle. */
    protected ActivityController<? extends Activity> host;

    /** Opens the feed from the user centre's 爆料 row. */
    protected Activity openFeed() {
        UserCenterActivity home = launch(UserCenterActivity.class);
        idle();
        home.findViewById(com.pelnelix.ventures.usercenter.R.id.about_us_rl_new_baoliao).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PcUserThreeFragmentActivity.class, activityClass(next));
        host = Robolectric.buildActivity(PcUserThreeFragmentActivity.class, next).setup();
        return host.get();
    }

    /** The feed, once its rows are in. */
    protected Activity feed() {
        Activity tips = openFeed();
        RecyclerView list = list(tips);
        waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return tips;
    }

    protected static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerview);
    }

    /** The row at the adapter position (1 is the first tip, after the header), scrolled into view. */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected JsonArray state(String key) {
        return server.state().getAsJsonArray(key);
    }

    protected JsonObject burst(int id) {
        for (int i = 0; i < state("bursts").size(); i++) {
            JsonObject b = state("bursts").get(i).getAsJsonObject();
            if (b.get("id").getAsInt() == id) return b;
        }
        return null;
    }

    protected static BurstFgm fragment(Activity tips) {
        return (BurstFgm) ((FragmentActivity) tips).getSupportFragmentManager().findFragmentById(
                com.pelnelix.ventures.usercenter.R.id.uc_three_fragment_container);
    }

    /** Waits until the list holds this many rows, the header included. */
    protected void waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }

    /** Drags the spring box down from the list's top (refresh) or up from its end (load more), as a finger would. */
    protected void pull(Activity screen, boolean down) {
        RecyclerView list = list(screen);
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        waitFor("the list at its end", () -> !list.canScrollVertically(down ? -1 : 1));
        drag(screen.findViewById(R.id.spView), down);
    }

    /** Adds a tip to the server, as posting would: type 0 text, 1 pictures, 2 a video. */
    protected void addBurst(int id, String member, String content, int type, String videoThumb, String... source) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("member_code", member);
        b.addProperty("content", content);
        b.addProperty("source_type", type);
        JsonArray s = new JsonArray();
        for (String p : source) s.add(p);
        b.add("source", s);
        b.addProperty("video_thumb", videoThumb);
        b.addProperty("create_at", System.currentTimeMillis() / 1000 - 120);
        b.add("lauds", new JsonArray());
        synchronized (server) {
            state("bursts").add(b);
        }
    }

    /** The comments the server holds for the tip, oldest first. */
    protected java.util.List<JsonObject> comments(int burstId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < state("burst_comments").size(); i++) {
            JsonObject c = state("burst_comments").get(i).getAsJsonObject();
            if (c.get("burst_id").getAsInt() == burstId) out.add(c);
        }
        return out;
    }

    /** Types into the open comment box and sends it. */
    protected void sendFromBox(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((EditText) pop.getContentView().findViewById(R.id.etContent)).setText(text);
        pop.getContentView().findViewById(R.id.btSend).performClick();
        waitFor("the comment sent", () -> !pop.isShowing());
    }

    /** Waits until the loading dialog, the last dialog shown, is gone. */
    protected void waitForTheLoadingDialogToGo() {
        waitFor("the loading dialog gone", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The line a comment preview shows at the position. */
    protected static String line(ListView comments, int position) {
        View row = comments.getAdapter().getView(position, null, comments);
        return ((TextView) row.findViewById(R.id.tvComment)).getText().toString();
    }
}
