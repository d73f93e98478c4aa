/*
 * Shows a paged, pull-to-refresh list of Information items for the plate id passed in the
 * launching Intent, under a title also taken from the Intent. onCreate wires the refresh layout
 * and the multi-type RecyclerView, then calls autoRefresh. The refresh listener resets mPage to 1
 * and the load-more listener leaves it, and both call loadData. loadData fetches PAGE_SIZE items
 * on an io thread and handles the result on the main thread, replacing the rows for page 1 and
 * appending them otherwise. Subscriptions are collected in disposables, which onDestroy clears.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsListMoreActivity extends TMActivity {

    /**
     * Items requested per page, passed to getInformationList.
     */
    private static final int PAGE_SIZE = 10;
    private Disposables disposables = new Disposables();

    public static final String TITLE = "title";
    public static final String PLATE_ID = "plate_id";

    /**
     * Next page to request, starting at 1; it is reset on refresh and advanced only after a
     * successful load, so a failed load-more requests the same page again.
     */
    private int mPage = 1;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    private int plateId;

    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        setContentView(R.layout.tm_qing_news_activity_list_more);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        String title = getIntent().getStringExtra(TITLE);
        // Falls back to 0 when the Intent carries no plate id.
        plateId = getIntent().getIntExtra(PLATE_ID, 0);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycler_view);

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);

        // Both set-up steps must run before autoRefresh, so that the listeners exist and the
        // adapter whose items loadData reads is already set.
        initRefreshAndLoad(this);
        initRecyclerView();

        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Clears the subscriptions collected by loadData before the activity goes away.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either id closes the screen, though only the back view is given this listener here.
        if (id == R.id.back
                || id == R.id.search_cancel) {
            finish();
        }
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));

        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);

        // Setting mPage to 1 makes the result handler stop the header and clear the old rows
        // before adding new ones.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshLayout.autoRefresh();
            mPage = 1;
            loadData();
        });
        // Load-more keeps the current mPage, so the next page is appended.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiTypeAdapter();
        Items items = new Items();
        adapter.setItems(items);
        // The linker returns a binder index in registration order: 0 for NewsItem0Binder, 1 for
        // NewsItem1Binder and 2 for NewsItem3Binder.
        adapter.register(Information.class)
                .to(
                        new NewsItem0Binder(),
                        new NewsItem1Binder(),
                        new NewsItem3Binder()
                )
                .withLinker((position, information) -> {
                    // For example, "a.jpg,b.jpg,c.jpg" splits into 3 thumbnails and uses index 2,
                    // "a.jpg" uses index 1, and a null or empty thumbnail uses index 0.
                    String[] thumbs = TextUtils.isEmpty(information.thumbnail) ? null : information.thumbnail.split(",");
                    if (thumbs == null) return 0;
                    return thumbs.length <= 1 ? 1 : 2;
                });
        recyclerView.setAdapter(adapter);

    }

    private void loadData() {
        int userId = ServerConfig.getUserId(this);
        Disposable disposable = Api.getInstance().service.getInformationList(plateId, mPage, userId, PAGE_SIZE, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The cast holds because initRecyclerView gave the adapter an Items list.
                    Items items = (Items) adapter.getItems();
                    if (mPage == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    }
                    if (result.page.list != null
                            && !result.page.list.isEmpty()) {
                        items.addAll(result.page.list);
                    }

                    // Example: with totalPage 3, loading page 3 moves mPage to 4, which is greater
                    // than 3, so the footer reports no more data; a totalPage of 0 ends loading
                    // after the first page.
                    mPage++;
                    if (mPage > result.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Ends the load-more animation after a 300 ms delay while further pages
                        // remain.
                        refreshLayout.finishLoadMore(300);
                    }

                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // mPage was not advanced, so page 1 still means a refresh was running and only
                    // that indicator is marked failed.
                    if (mPage == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }
}
