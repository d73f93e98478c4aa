/*
 * Shows one news plate's feed in a lazily loaded pull-to-refresh list. A refresh fetches the index
 * list for plateId, and handleSrc flattens it into adapter items while recording the last plate's
 * id, style and page size. Load-more then uses those values to fetch further pages, appending
 * articles directly or wrapping them in a new plate. The inflated root is kept across view
 * recreations, and needBuild gates one-time setup. Every request subscription goes into
 * disposables, which is cleared on detach.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.viewbinder.BannerViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.ExpressViewBinder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsTitleBinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsPageFragment extends LazyFragment {

    private Disposables disposables = new Disposables();

    /**
     * Kept after the first inflate so a recreated view reuses the same list, adapter and items.
     */
    private View rootView;
    /**
     * True only when onCreateView inflated a fresh root; onViewCreated and loadLazyData both
     * branch on it.
     */
    private boolean needBuild;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    /**
     * Starts at 2 because the refresh response serves as the first page, so the first load-more
     * asks for page 2; each refresh resets it to 2.
     */
    private int mPage = 2;
    /**
     * 加载更多接口所需的板块id
     */
    private int morePlateId = -1;
    /**
     * 加载更多的板块对应的模板样式
     */
    private String morePlateType;
    /**
     * 加载更多的每页条数
     */
    private int pageSize = 10;
    /**
     * Read from the "plate_id" argument; stays 0 when no arguments were set.
     */
    private int plateId;
    private int userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused root already has its header, listeners and adapter; running setup again would
        // install a new, empty adapter.
        if (!needBuild) {
            return;
        }
        // Relies on the layout's root view being the RefreshLayout itself.
        refreshLayout = (RefreshLayout) view;
        recyclerView = view.findViewById(R.id.recycler_view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            plateId = bundle.getInt("plate_id");
        }
        initRefreshAndLoad(view.getContext());
        initRecyclerView();
    }

    @Override
    public void onDetach() {
        disposables.clear();
        super.onDetach();
    }

    @Override
    protected void loadLazyData() {
        // autoRefresh fires the refresh listener, which calls getFirstData. For a reused view it
        // refreshes only when the list is empty, such as after an earlier failed load.
        if (needBuild) {
            refreshLayout.autoRefresh();
        } else if (adapter != null) {
            if (adapter.getItemCount() <= 0) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);

        // mPage is reset before refetching so that paging restarts after the new first page.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 2;
            getFirstData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MultiTypeAdapter();
        adapter.register(NewsTitle.class, new NewsTitleBinder());
        adapter.register(Information.class)
                .to(new NewsItem0Binder(), new NewsItem1Binder(), new NewsItem3Binder())
                .withLinker((position, information) -> {
                    // Picks the Information binder by thumbnail count: empty gives 0
                    // (NewsItem0Binder), "a.jpg" gives 1 (NewsItem1Binder), and "a,b,c" or even
                    // "a,b" gives 2 (NewsItem3Binder).
                    String[] thumbnailSrc = TextUtils.isEmpty(information.thumbnail) ?
                            null : information.thumbnail.split(",");
                    if (thumbnailSrc == null) {
                        return 0;
                    }
                    //1张封面小图
                    else if (thumbnailSrc.length <= 1) {
                        return 1;
                    }
                    //3张封面图
                    return 2;
                });
        adapter.register(Plates.Plate.class)
                .to(new BannerViewBinder(),
                        new DiscoverViewBinder(1, 4),
                        new DiscoverViewBinder(2, 4),
                        new ExpressViewBinder())
                .withLinker((position, plate) -> {
                    // Plates without templateConf, and any style other than the two below, use
                    // BannerViewBinder.
                    if (plate.templateConf == null) {
                        return 0;
                    }
                    String style = plate.templateConf.style;
                    if ("news_service".equals(style)) {
                        //大于4个使用九宫格
                        if (plate.serviceLists != null && plate.serviceLists.size() > 4) {
                            return 2;
                        }
                        //4个使用水平模式
                        return 1;
                    }
                    if ("news_express".equals(style)) {
                        return 3;
                    }
                    return 0;
                });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the main thread because map comes after observeOn. Besides building items, it sets
     * morePlateId, morePlateType and pageSize, which loadMore depends on.
     */
    private Items handleSrc(Plates plates) {
        Items items = new Items();
        if (plates != null && plates.plateList != null && !plates.plateList.isEmpty()) {
            // Selects the last plate: size 3 gives index 2, and size 1 gives 0. That plate drives
            // load-more.
            int moreIndex = plates.plateList.size() > 1 ? plates.plateList.size() - 1 : 0;
            Plates.Plate morePlate = plates.plateList.get(moreIndex);
            morePlateId = morePlate.plateId;
            //最后一个板块的样式
            morePlateType = morePlate.templateConf.style;

            try {
                // A limit below 1 falls back to 10. An unparsable limit keeps whatever value was last set.
                pageSize = Integer.parseInt(morePlate.templateConf.limit);
                if (pageSize < 1) {
                    Logger.e("配置的加载更多页数小于1");
                    pageSize = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("配置的加载更多页数错误");
            }

            // Section titles are added only when the response holds more than one plate.
            int plateCount = plates.plateList.size();
            for (Plates.Plate plate : plates.plateList) {
                // A plate with no services is skipped completely, title included.
                if (plate.serviceLists == null || plate.serviceLists.isEmpty()) {
                    continue;
                }
                // A news_list plate is expanded into an optional title plus one item per article;
                // any other plate becomes a single item for the plate linker. For example, a
                // three-article list plate plus an express plate yields five items.
                if ("news_list".equals(plate.templateConf.style)) {
                    if (plateCount > 1) {
                        NewsTitle newsTitle = new NewsTitle();
                        newsTitle.titleName = plate.plateName;
                        newsTitle.plateId = plate.plateId;
                        items.add(newsTitle);
                    }
                    items.addAll(plate.serviceLists);
                    continue;
                }
                items.add(plate);
            }
        } else {
            // A null or empty response ends load-more with no more data.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        return items;
    }

    private void getFirstData() {
        // Read on each refresh and stored in the field.
        userId = ServerConfig.getUserId(getActivity());
        Disposable disposable = Api.getInstance().service
                .getIndexList(plateId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::handleSrc)
                .subscribe(items -> {
                    // Replaces the whole list rather than appending to it.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, throwable -> {
                    // Reports a failed refresh; the items already shown stay in place.
                    refreshLayout.finishRefresh(false);
                    throwable.printStackTrace();
                });

        disposables.add(disposable);
    }

    private void loadMore() {
        // userId is read again on each load-more, as getFirstData does on each refresh.
        int userId = ServerConfig.getUserId(getActivity());
        Disposable disposable = Api.getInstance().service
                .getInformationList(morePlateId, mPage, userId, pageSize, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Relies on the adapter holding the Items instance set by getFirstData, which
                    // is extended in place.
                    Items items = (Items) adapter.getItems();
                    if (res.page.list != null && !res.page.list.isEmpty()) {
                        if ("news_list".equals(morePlateType)) {
                            items.addAll(res.page.list);
                        } else {
                            // For non-list styles, the whole page is wrapped in one new plate so
                            // it renders as a single block.
                            Plates.Plate plate = new Plates.Plate();
                            plate.serviceLists = res.page.list;
                            items.add(plate);
                        }
                    }
                    // Example: mPage 2 with totalPage 3 becomes 3, which is not above 3, so
                    // loading continues. The next success makes it 4 and ends paging. With
                    // totalPage 1, the first load-more ends it.
                    ++mPage;
                    if (mPage > res.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Finishes the load-more state after a 300 ms delay.
                        refreshLayout.finishLoadMore(300);
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // mPage is left unchanged on failure, so the next attempt requests the same
                    // page again.
                    refreshLayout.finishLoadMore(false);
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

}
