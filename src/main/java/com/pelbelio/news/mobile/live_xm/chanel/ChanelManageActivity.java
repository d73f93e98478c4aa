/*
 * Lets the user arrange video channels in a four-column, drag-enabled grid split into "my
 * channels" (enableItems) and the rest (disableItems). Both lists come from the launching intent
 * and are the same objects given to VideoChannelAdapter, so their state on exit is what gets
 * saved. On system back or the title back button, onSaveData writes both lists as JSON through
 * SPUtil and returns them as parcelable extras with RESULT_OK. Day or night mode is chosen from
 * the stored night flag, and initTheme colours the title bar.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.db.SPUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ChanelManageActivity extends TMActivity {
    private RecyclerView recyclerView;
    private VideoChannelAdapter adapter;
    private List<NewsChannelBean> disableItems;
    private List<NewsChannelBean> enableItems;
    private View fl_title_bar;
    private int nightThemeColor, themeColor;
    public final static int CHANNEL_ENABLE = 1;
    public final static int CHANNEL_DISABLE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel);
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(ChanelManageActivity.this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        // Color.parseColor throws IllegalArgumentException if the stored colour string is
        // malformed.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));
        // initView assigns fl_title_bar, which initTheme dereferences, so it must run before the
        // theme steps.
        initView();
        initData();
        onThemeChanged();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            fl_title_bar.setBackgroundColor(themeColor);
        } else {
            fl_title_bar.setBackgroundColor(nightThemeColor);
        }
    }

    @Override
    public void onBackPressed() {
        // Saving runs before super so the result is set before the activity finishes.
        onSaveData();
        super.onBackPressed();
    }

    public void onSaveData() {

        Gson gson = new Gson();
        // Each list is stored under its own key; the same lists are then returned as extras
        // "enable" and "dis".
        String enableList = gson.toJson(enableItems);
        SPUtil.save("video_channel_enable", enableList);
        String diList = gson.toJson(disableItems);
        SPUtil.save("video_channel_dis", diList);
        Log.e("enableList", enableList);
        Log.e("diList", diList);
        Intent intent = new Intent();
        // The cast holds because the lists were read with getParcelableArrayListExtra, which
        // returns ArrayList.
        intent.putParcelableArrayListExtra("enable", (ArrayList<? extends Parcelable>) enableItems);
        intent.putParcelableArrayListExtra("dis", (ArrayList<? extends Parcelable>) disableItems);
        setResult(RESULT_OK, intent);
    }

    private void initData() {

        enableItems = getIntent().getParcelableArrayListExtra("enable");
        disableItems = getIntent().getParcelableArrayListExtra("disable");

        // With four columns, four one-span channel items fill a grid line, while any other view
        // type spans all four and starts a new line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        // The helper is created first because the adapter receives it.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        /**
         * 我的频道  enableItems ，新闻频道 disableItems
         */
        adapter = new VideoChannelAdapter(this, helper, enableItems, disableItems);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // channel items take one column, other rows span the whole width
                if (viewType == 1
                        || viewType == 3) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnMyChannelItemClickListener(new VideoChannelAdapter.OnMyChannelItemClickListener() {
            // Item clicks on my channels currently do nothing here.
            @Override
            public void onItemClick(View v, int position) {
            }
        });


    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_channel);
        fl_title_bar = findViewById(R.id.title_container);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save path as system back, so both exits persist and return the lists.
                onSaveData();
                finish();
            }
        });
    }


    /**
     * True only when both lists have equal size and equal elements in the same order via equals,
     * e.g. [a, b] vs [b, a] gives false; it locks on the activity.
     */
    public synchronized <T extends Comparable<T>> boolean compare(List<T> a, List<T> b) {
        boolean isCompare = true;
        int aSize = a.size();
        int bSize = b.size();
        if (aSize != bSize) {
            isCompare = false;
            return isCompare;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                isCompare = false;
                break;
            }
        }
        return isCompare;
    }
}
