/*
 * Lists the signed-in user's past live sessions in a RecyclerView with pull-to-refresh and pull-up
 * paging, and opens CreateLiveActivity once the create button's permission request is granted.
 * init wires the refresh and load-more listeners to getList, which fetches one page and either
 * replaces or appends to the list that the adapter shares. A refresh resets page to 1 first, and
 * page only moves forward when a response has rows. The live-created and live-ended EventBus
 * events reload from page 1; the bus registration made in onCreate is dropped in onDestroy.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.network.NetworkManager;
import com.pelbelio.news.mobile.base.network.model.ioption.ILiveService;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.util.log.LogUtil;
import com.pelbelio.news.mobile.live_xm.adapter.HistoryAdapter;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveHistoryListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * The same list instance is handed to HistoryAdapter, and getList changes it in place before
     * calling notifyDataSetChanged, so it must not be reassigned after init.
     */
    List<History> mList;
    HistoryAdapter adapter;

    int seven = 8;
    /**
     * Next page number to request, starting at 1. It is set back to 1 before every full reload and
     * raised by one after each non-empty response.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_live_history_list);
        // Registered before init runs and unregistered in onDestroy, so both subscriber methods
        // receive events for this activity's whole lifetime.
        EventBus.getDefault().register(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        setTitle("直播记录");
        init();
        // Sets up the streaming SDK environment with the application context, so it does not hold
        // on to this activity.
        StreamingEnv.init(getApplicationContext());
    }

    private void init() {
        try {
            // The stored theme colour string is parsed here. If it is missing or malformed, the
            // caught exception leaves the header with its layout colour.
            findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.cd_recycle_view);
        refreshLayout = findViewById(R.id.cd_swipe_refresh_layout);

        // The header and footer are the pull-down and pull-up indicators that getList later
        // finishes.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // mList is created before the adapter so that both share a single list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new HistoryAdapter(mList, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.create_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLivePermissions();
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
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
        // autoRefresh fires the refresh listener above, so the first page loads as soon as the
        // screen is built.
        refreshLayout.autoRefresh();
    }

    /**
     * Requests location, camera, storage and audio permissions before opening the create-live
     * screen. The toast is shown when a permission is denied or the request itself errors.
     */
    private void requestLivePermissions() {
        // RxPermissions asks for all four permissions at once and emits true only when every one
        // of them is granted.
        RxPermissions rxPermissions = new RxPermissions(LiveHistoryListActivity.this);
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            toLive();
                        } else {
                            ToastUtil.showToast("需要获取相关权限");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast("需要获取相关权限");
                    }
                });
    }

    /**
     * Sends user_id, which is left out when no user is stored, together with the current page.
     * loadmore decides whether the rows replace or extend mList and which indicator is finished.
     * For example, a refresh that returns 10 rows leaves page at 2, so the next load-more asks for
     * page 2. An empty page leaves page at 2, and the same page is asked for again.
     */
    private void getList(boolean loadmore) {
        HashMap<String, Object> map = new HashMap<>();
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null) {
            map.put("user_id", tmUser.getMember_id());
        }
        map.put("page", page);
        // The request runs on a new thread and its callbacks come back on the main thread, where
        // mList, the adapter and refreshLayout are touched.
        NetworkManager.getInstance().create(ILiveService.class).getHistoryList(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HistoryListRep>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("test", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("test", "onError");
                        e.printStackTrace();
                        // Whichever indicator this call started is finished, so a failed request
                        // does not leave a spinner running.
                        if (!loadmore)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(HistoryListRep rep) {
                        LogUtil.d("test", "onNext");
                        if (!loadmore) {
                            mList.clear();
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // page only advances on rows, so paging past the last page keeps asking
                        // for that same page.
                        if (rep.getData().getData().size() > 0) {
                            page++;
                        }
                        for (int i = 0; i < rep.getData().getData().size(); i++) {
                            mList.add(rep.getData().getData().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * No thread mode is given, so this runs on the thread that posts the event. It reloads from
     * page 1.
     */
    @Subscribe
    public void onLiveCreated(LiveCreatedEvent liveCreatedEvent) {
        page = 1;
        getList(false);
    }

    /**
     * SWCameraStreamingActivity posts this after the server accepts a stop. The list reloads from
     * page 1 on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(LiveEndEvent liveEndEvent) {
        page = 1;
        getList(false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reached only from the permission callback once every requested permission has been granted.
     */
    private void toLive() {
        Intent intent = new Intent();
        intent.setClass(this, CreateLiveActivity.class);
        startActivity(intent);
    }
}
