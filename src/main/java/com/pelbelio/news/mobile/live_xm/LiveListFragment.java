/*
 * Shows the current channel's live list in a fragment with pull-to-refresh and pull-up paging.
 * getList sends the channel id, the page and an optional user id to the Api service, then replaces
 * or appends rows in the list shared with LiveListAdapter. page is reset to 1 on refresh and
 * advanced only by non-empty responses. Each request's subscription is kept in disposables and
 * cleared in onDetach, and an EventLiveListRefresh event triggers the same refresh as a pull.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.live_xm.adapter.LiveListAdapter;
import com.pelbelio.news.mobile.live_xm.event.EventLiveListRefresh;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveListFragment extends TMFragment {
    RecyclerView rvList;
    SmartRefreshLayout refreshLayout;
    List<LiveDetailsRes> mList;
    LiveListAdapter adapter;
    /**
     * Holds the Disposable of each request; onDetach clears it together with the EventBus
     * registration.
     */
    private Disposables disposables = new Disposables();
    /**
     * Next page to request, starting at 1. A refresh sets it back to 1, and it rises by one after
     * each non-empty response.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_list_live_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with the first view and unregistered in onDetach; a view made again before
        // the detach finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        rvList = view.findViewById(R.id.cd_recycle_view);
        refreshLayout = view.findViewById(R.id.cd_swipe_refresh_layout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list and adapter are made each time the view is created, and getList fills this
        // list in place.
        mList = new ArrayList<>();
        adapter = new LiveListAdapter(mList, this);
        rvList.setAdapter(adapter);


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page before the call makes the request fetch page 1, and the false
                // flag makes the response replace the list.
                page = 1;
                getList(false);
            }
        });
        // autoRefresh fires the refresh listener, so the first page loads once the view is ready.
        refreshLayout.autoRefresh();
    }


    /**
     * userId stays null unless a stored user has a non-zero member id. For example, member id 0
     * sends no user, while 57 sends 57. The channel id comes from BaseKit, and page decides which
     * slice comes back.
     */
    private void getList(boolean loadmore) {
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        Disposable disposable = Api.getInstance().service.getLiveList(BaseKit.getChannel_id(), page, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRep<List<LiveDetailsRes>>>() {
                    @Override
                    public void accept(BaseRep<List<LiveDetailsRes>> rep) throws Exception {
                        if (!loadmore) {
                            mList.clear();
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // page advances only when rows arrive. An empty load-more leaves it
                        // unchanged, so the next pull asks for the same page.
                        if (rep.getData().size() > 0) {
                            page++;
                        }
                        // Rows are appended in server order after any rows already present; on a
                        // refresh those rows were cleared above.
                        mList.addAll(rep.getData());
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Passing false finishes the indicator as failed, so a failed request does
                        // not leave it spinning.
                        if (loadmore) refreshLayout.finishLoadMore(false); else refreshLayout.finishRefresh(false);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Runs on the main thread because autoRefresh touches the view. It goes through the refresh
     * listener, so page is reset to 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnListRefresh(EventLiveListRefresh eventLiveListRefresh) {
        refreshLayout.autoRefresh();
    }

    /**
     * The subscriptions are cleared here as well, so no response arrives after detach to touch the
     * list or refreshLayout.
     */
    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDetach();
    }
}
