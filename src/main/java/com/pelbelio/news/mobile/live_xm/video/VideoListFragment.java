/*
 * Lists one plate's videos page by page, fetching through Api on an IO thread and applying the
 * reply on the main thread. Refresh resets page to 1 and replaces the list, while load-more
 * appends, and page only advances when a reply added rows. Row callbacks open the detail screen
 * with the whole VideoItem, share a video when it may be shared, and ask the server for an ad to
 * play in the row. Players are released on pause, and list requests are cleared when the view
 * goes.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoListAdapter;
import com.pelbelio.news.mobile.live_xm.network.ADDisposables;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The videos of a plate (argument plate_id), paged with pull-to-refresh and load-more. A row opens the
 * video's detail; a row's video, once playing, plays the ad in its row.
 */
public class VideoListFragment extends TMFragment {
    private SmartRefreshLayout refreshLayout;
    /**
     * The list the adapter reads; it is filled in place so the adapter's reference stays valid.
     */
    private final List<VideoItem> mList = new ArrayList<>();
    private VideoListAdapter adapter;
    private final Disposables disposables = new Disposables();
    private int plateId;
    /**
     * The next page to ask for, starting at 1.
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
        // Without arguments, plate 0 is requested.
        plateId = getArguments() == null ? 0 : getArguments().getInt("plate_id");
        RecyclerView rvList = view.findViewById(R.id.cd_recycle_view);
        refreshLayout = view.findViewById(R.id.cd_swipe_refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoListAdapter(mList, getActivity());
        rvList.setAdapter(adapter);
        adapter.setItemListener(new VideoListAdapter.OnVideoListItemClickListener() {
            @Override
            public void onCommentClick(int pos) {
                Intent intent = new Intent(getActivity(), VideoPlayDetailActivity.class);
                // The whole VideoItem travels as a Parcelable extra named detail.
                intent.putExtra("detail", mList.get(pos));
                startActivity(intent);
            }

            @Override
            public void onShareClick(int pos) {
                share(mList.get(pos));
            }
        });
        adapter.setOnAdPlayListener(this::playAd);
        refreshLayout.setOnRefreshListener(layout -> {
            // Reset before loading, so a pull always fetches the first page.
            page = 1;
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener(layout -> getList(true));
        // Called after the listeners are set, so the automatic refresh runs the first load through
        // the refresh listener.
        refreshLayout.autoRefresh();
    }

    private void getList(boolean loadmore) {
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        // A missing user or a member id of 0 becomes null, so login_member_id is left out of the
        // request.
        Integer memberId = user != null && user.getMember_id() != 0 ? user.getMember_id() : null;
        disposables.add(Api.getInstance().service.getVideoList(plateId, page, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A refresh clears old rows only once the reply arrives, so the list stays
                    // visible while loading and on failure.
                    if (!loadmore) {
                        mList.clear();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    int before = mList.size();
                    // Only plates with isShow 1 contribute rows, in the order the reply lists
                    // them.
                    for (VideoPlateResult.VideoPlate plate : result.videoPlateList) {
                        if (plate.isShow == 1) mList.addAll(plate.videoItemList);
                    }
                    // E.g. 10 rows before and 20 after moves page from 2 to 3; an empty page
                    // leaves it, so the next load-more asks for the same page again.
                    if (mList.size() > before) {
                        page++;
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    throwable.printStackTrace();
                    // A failed refresh is marked as failed on the header; a failed load-more just
                    // stops the footer, and page is not changed.
                    if (!loadmore) refreshLayout.finishRefresh(false);
                    else refreshLayout.finishLoadMore();
                }));
    }

    private void share(VideoItem item) {
        // Only videos with is_reprint 1 can be shared; others show a toast.
        if (item.getIs_reprint() != 1) {
            ToastUtil.showToast("此视频不可分享");
            return;
        }
        TMLinkShare linkShare = new TMLinkShare();
        // Title and description are the video title with a leading space.
        linkShare.setDescription(" " + item.getVideo_title());
        linkShare.setThumb(item.getThumbnail());
        linkShare.setTitle(" " + item.getVideo_title());
        linkShare.setUrl(item.getShare_url());
        TMShareUtil.getInstance(getActivity()).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A finished share bumps the forward count by the item's id; errors and cancels
                // change nothing.
                IncVideoUtils.incVideoScan(item.getId(), "forward_num");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

    /**
     * Plays the first ad video in the row's ad player, if the server has one.
     */
    private void playAd(View adContainer, JZVideoPlayerStandard adPlayer, int position) {
        // Ad requests go into the module-wide ADDisposables rather than this screen's holder, so
        // clearing the view does not touch them.
        ADDisposables.getInstance().add(Api.getInstance().service.getAd("广告")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adResult -> {
                    // The container and player are shown only when the first ad has a non-empty
                    // address; otherwise both are left as they were.
                    if (adResult.ad != null && !adResult.ad.isEmpty() && !TextUtils.isEmpty(adResult.ad.get(0).videoSrc)) {
                        adContainer.setVisibility(View.VISIBLE);
                        adPlayer.setVisibility(View.VISIBLE);
                        adPlayer.setUp(adResult.ad.get(0).videoSrc, 1);
                        adPlayer.startVideo();
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the JZ players, ads included, when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        // Clears pending list requests before the view is torn down.
        disposables.clear();
        super.onDestroyView();
    }
}
