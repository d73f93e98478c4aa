/*
 * Builds the main screen from a JSON file in the app's private storage. It saves the theme colour,
 * then turns each tab entry into a fragment added hidden plus an equal-width text button.
 * Fragments and buttons live in two parallel lists indexed by tab position, and current holds the
 * index being shown. select() swaps which fragment is visible and recolours the old and new
 * buttons. A subclass changes only the layout through getLayoutId().
 */
package com.pelnelix.ventures.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.kanhujian.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one tab per entry of "tabs" in the app config the splash stored
 * (files/config.json), each a fragment made from its class name, with the tab row at the bottom.
 */
public class BottomNavigationActivity extends TMActivity {
    private static final String CONFIG_FILE = "config.json";
    private static final int TAB_TEXT_COLOR = Color.parseColor("#666666");

    /**
     * Parallel to tabViews, so index i in both lists is the same tab. A tab whose fragment cannot
     * be made gets no entry in either list.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * -1 means nothing is shown yet, so the first select() has nothing to hide.
     */
    private int current = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        JsonObject config = readConfig();
        // With no readable config, the screen stays on its empty layout.
        if (config == null) {
            return;
        }
        if (config.has("config") && config.getAsJsonObject("config").has("themeColor")) {
            // The "#" is prepended so select() can pass the stored value to Color.parseColor. For
            // example, "ff6600" is saved as "#ff6600".
            TMSharedPUtil.saveTMThemeColor(this, "#" + config.getAsJsonObject("config").get("themeColor").getAsString());
        }
        if (config.has("tabs")) {
            addTabs(config.getAsJsonArray("tabs"));
        }
        // Skipped when no tab could be made, because select(0) would index an empty list.
        if (!fragments.isEmpty()) {
            select(0);
        }
    }

    /**
     * The layout: a nav_container for the fragments and a nav_tabs_ll row for the tabs.
     */
    protected int getLayoutId() {
        return R.layout.activity_bottom_navigation;
    }

    /**
     * Reads the whole file in 4 KB chunks and decodes it as UTF-8. Any failure, such as a missing
     * file or bad JSON, is logged and gives null.
     */
    private JsonObject readConfig() {
        try {
            InputStream in = openFileInput(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new Gson().fromJson(out.toString("UTF-8"), JsonObject.class);
        } catch (Exception e) {
            Log.e(TAG, "readConfig: " + e);
            return null;
        }
    }

    private void addTabs(JsonArray tabs) {
        LinearLayout tabsLl = (LinearLayout) findViewById(R.id.nav_tabs_ll);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (JsonElement element : tabs) {
            JsonObject tab = element.getAsJsonObject();
            Fragment fragment;
            try {
                // The named class must be a Fragment with a public no-argument constructor.
                // Otherwise the tab is logged and skipped.
                fragment = (Fragment) Class.forName(tab.get("fragment").getAsString()).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "tab " + tab + ": " + e);
                continue;
            }
            // Taken before adding, so it is the tab's position in both lists even after skipped
            // entries. For example, entries A, bad, C give C index 1.
            final int index = fragments.size();
            fragments.add(fragment);
            // Every fragment starts hidden, and select() decides which one shows.
            transaction.add(R.id.nav_container, fragment, "tab" + index).hide(fragment);

            TextView tabView = new TextView(this);
            tabView.setText(tab.has("title") ? tab.get("title").getAsString() : "");
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setTextColor(TAB_TEXT_COLOR);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            tabsLl.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tabView);
        }
        // commitNow applies the adds at once, so the later select(0) acts on fragments that are
        // already added.
        transaction.commitNow();
    }

    /**
     * Shows the tab at index and marks its button in the theme colour.
     */
    private void select(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
            tabViews.get(current).setTextColor(TAB_TEXT_COLOR);
        }
        transaction.show(fragments.get(index));
        transaction.commit();
        // The stored theme colour is read and parsed on every selection.
        tabViews.get(index).setTextColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        current = index;
    }
}
