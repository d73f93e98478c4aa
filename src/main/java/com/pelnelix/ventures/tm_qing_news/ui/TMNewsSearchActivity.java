/*
 * Runs the keyword search through the refresh layout. search() stores the trimmed keyword and
 * triggers a refresh, whose listener resets to page 1 and calls loadData. Reaching the end of the
 * list calls loadData for the next page. loadData fetches with the stored key, replaces or appends
 * the items, toggles the empty view and updates the footer. Each row's binder is picked by how
 * many thumbnails the item has.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Searches the news of all plates by a keyword: the search key of the keyboard lists the first page of
 * items whose title holds it, scrolling to the end loads the next, and search_cancel leaves.
 */
public class TMNewsSearchActivity extends TMActivity {
    private static final int PAGE_SIZE = 10;
    private final Disposables disposables = new Disposables();
    private final Items items = new Items();
    private MultiTypeAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private EditText etSearch;
    private View emptyView;
    /**
     * Keyword of the last search, reused by every later page and by pull-to-refresh.
     */
    private String key;
    /**
     * Next page to fetch. A value of 1 means the list is replaced.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_search);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        findViewById(R.id.search_cancel).setOnClickListener(this);
        emptyView = findViewById(R.id.search_empty);
        etSearch = findViewById(R.id.search_et);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Any editor action runs search, not only the search key, and returning true consumes
            // it.
            search();
            return true;
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });
        // Load-more keeps mPage, which loadData advanced after the last success.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(items);
        adapter.register(Information.class)
                .to(new NewsItem0Binder(), new NewsItem1Binder(), new NewsItem3Binder())
                .withLinker((position, information) -> {
                    String[] thumbs = TextUtils.isEmpty(information.thumbnail) ? null : information.thumbnail.split(",");
                    return thumbs == null ? 0 : thumbs.length <= 1 ? 1 : 2;
                });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.search_cancel) {
            finish();
        }
    }

    /**
     * Lists the items for the typed keyword; an empty keyword searches nothing.
     */
    private void search() {
        key = etSearch.getText().toString().trim();
        if (!key.isEmpty()) {
            // autoRefresh runs the refresh listener, which resets mPage to 1 and loads.
            refreshLayout.autoRefresh();
        }
    }

    private void loadData() {
        int userId = ServerConfig.getUserId(this);
        // Every page uses the stored key, so text typed since the last search has no effect until
        // search runs again.
        disposables.add(Api.getInstance().service.getInformationList(null, mPage, userId, PAGE_SIZE, 1, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A first page clears the old results and ends the refresh animation. Later
                    // pages append to the list.
                    if (mPage == 1) {
                        items.clear();
                        refreshLayout.finishRefresh();
                    }
                    // A null list adds nothing, but the page still counts as loaded.
                    if (result.page.list != null) {
                        items.addAll(result.page.list);
                    }
                    // The empty view shows only when no items remain after this page.
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    mPage++;
                    // With totalPage 2, after page 2 mPage is 3 and the footer reports no more
                    // data.
                    if (mPage > result.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    throwable.printStackTrace();
                    // mPage was not advanced, so it still shows which gesture failed. On page 1
                    // the refresh is ended; on other pages the load-more is ended as failed.
                    if (mPage == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }));
    }
}
