package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The video module's tests: the main screen with the app config the server serves, signed-in members, rows and shares. */
public abstract class LiveTestBase extends AppTestBase {

    /** Signs the seeded member in (1001 may create lives, 1002 may not). */
    protected TMUser logIn(int memberId) {
        for (JsonElement e : server.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("member_id").getAsInt() == memberId) {
                TMUser user = new Gson().fromJson(e, TMUser.class);
                user.setToken("token-M1001");
                TMSharedPUtil.saveTMUser(app, user);
                return user;
            }
        }
        throw new AssertionError("no member " + memberId);
    }

    /** The main screen with the served config.json stored as the splash stores it; its video tab tapped. */
    protected VideoFragment videoHome() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "config.json"))) {
            out.write(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()));
        }
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        VideoFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) home = (VideoFragment) f;
        }
        assertNotNull(home);
        ViewGroup tabs = main.findViewById(com.pelnelix.ventures.kanhujian.R.id.nav_tabs_ll);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("视频".equals(((TextView) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).performClick();
        }
        waitFor("the video home's tabs", () -> texts(main.getWindow().getDecorView()).contains("推荐"));
        return home;
    }

    protected JsonArray state(String key) {
        return server.state().getAsJsonArray(key);
    }

    protected JsonObject item(String key, String idKey, int id) {
        for (JsonElement e : state(key)) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The list's row at the position, laid out. */
    protected View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** With the server gone, a refresh and then a load-more of the box each end instead of spinning on. */
    protected void failedRefreshAndLoadEnd(SmartRefreshLayout box) {
        server.stop();
        box.autoRefresh();
        waitFor("the failed refresh's end", () -> box.getState() == RefreshState.None);
        box.autoLoadMore();
        waitFor("the failed load's end", () -> box.getState() == RefreshState.None);
    }

    /** Picks the first platform of the share dialog on screen. */
    protected void shareToFirstPlatform() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no share dialog", dialog);
        ListView platforms = dialog.getListView();
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        idle();
    }

    protected Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
