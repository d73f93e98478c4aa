package com.pelnelix.ventures.tm_qing_news;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsMainFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The news tests' ground: the server where the news module looks for it, the main screen, a signed-in user. */
public abstract class NewsTestBase extends AppTestBase {
    private Activity host;

    /** ServerConfig's cached colour is cleared like the app's other singletons. */
    @Before
    public void clearServerConfig() throws Exception {
        Field field = ServerConfig.class.getDeclaredField("themeColor");
        field.setAccessible(true);
        field.setInt(null, 0);
    }

    protected TMUser logIn() {
        TMUser user = new Gson().fromJson(server.state().getAsJsonArray("users").get(0), TMUser.class);
        user.setToken("token-M1001");
        TMSharedPUtil.saveTMUser(app, user);
        return user;
    }

    /** The main screen with the server's tabs (the config the splash stores), its news tab loaded. */
    protected BottomNavigationActivity main() throws Exception {
        Files.copy(new File("stubs/server/data/config.json").toPath(), new File(app.getFilesDir(), "config.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        BottomNavigationActivity main = launch(BottomNavigationActivity.class);
        waitFor("the channel tabs", () -> !texts(home(main).getView().findViewById(R.id.magic_indicator)).isEmpty());
        return main;
    }

    protected static TMNewsMainFragment home(BottomNavigationActivity main) {
        return (TMNewsMainFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    protected static String tabs(Fragment home) {
        MagicIndicator indicator = home.getView().findViewById(R.id.magic_indicator);
        return texts(indicator).replace('\n', ' ').trim();
    }

    /** The stored item of the seed, by list and id. */
    protected JsonObject stored(String list, String idKey, int id) {
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The row at the position, scrolled into sight. */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A screen to start others from, as the app's screens do. */
    protected Activity host() {
        if (host == null) host = launch(Activity.class);
        return host;
    }

    /** The screen that the host started last, opened. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T opened(Class<T> type) {
        return (T) follow(host());
    }

    /** The first view in the tree that shows the text. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
