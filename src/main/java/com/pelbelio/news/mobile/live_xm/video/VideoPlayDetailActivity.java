/*
 * Shows one video's detail screen: it works out a video id from the launching intent, fetches that
 * video's detail, then fills the header, starts the main player and wires up the interactions.
 * Control runs from onCreate to getVideoDetail, then setIntentData and setListener, whose
 * autoRefresh loads the counters and the first page of top-level comments; the first non-empty
 * page also seeds the danmaku list. Replies load into an overlay, and isNeedRefresh records that
 * the top-level list must be reloaded when the overlay closes. Requests use both RxJava 1
 * subscriptions and RxJava 2 disposables, held in fields that onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ingxin.chatkeyboard.lib.Kb;
import cn.ingxin.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.ingxin.chatkeyboard.lib.data.PageSet;
import cn.ingxin.emoticions.xlh.XlhEmoticonUtils;
import cn.ingxin.emoticions.xlh.XlhResolverFactory;
import cn.ingxin.emoticons.def.DefEmoticonUtils;
import cn.ingxin.emoticons.def.DefResolverFactory;
import cn.ingxin.emoticons.emoticons.Emoticon;
import cn.ingxin.emoticons.emoticons.XEmoticon;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.network.NetworkManager;
import com.pelbelio.news.mobile.base.network.model.ioption.ILiveService;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.network.ADDisposables;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AdResult;
import com.pelbelio.news.mobile.live_xm.pojo.AddVideoCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoDetailRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.view.AdPlayer;
import com.pelbelio.news.mobile.live_xm.view.MyJzplayer;
import com.pelbelio.news.mobile.live_xm.view.NoScollRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 视频播放详情页
 */
public class VideoPlayDetailActivity extends TMActivity {

    /**
     * Id resolved in onCreate, starting at -1; used for the view-count increment and for the
     * pull-to-refresh detail request.
     */
    private int mVideoId;
    /**
     * Current video item. getVideoDetail replaces it with the server's item, and setIntentData,
     * setListener and the comment requests read it, so they must run only after it is non-null.
     * Its comment count is also changed locally when a comment is posted or counters are
     * refreshed.
     */
    private VideoItem mParam;
    private MyJzplayer jzplayer;
    private View adContainer;
    private AdPlayer adPlayer;
    private TextView watchCountTv, praiseCountTv, commentCountTv;
    private CheckBox cbPraise;
    private ImageButton shareIb;
    private TextView titleTv;
    private TextView tvLocation;
    private ImageView ivLocation;
    private TextView publishTimeTv;

    private TextView commentTabTv;
    private NoScollRecyclerView rvFirstComment;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvSecondComment;
    /**
     * The top-level adapter is built with true and the reply adapter with false. Each list field
     * below is the adapter's backing list and is changed in place followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private VideoCommentAdapter mFirstCommentAdapter;
    private List<VideoCommentResult.ListBean> listFirstComment;
    private VideoCommentAdapter mSecondCommentAdapter;
    private List<VideoCommentResult.ListBean> listSecondComment;
    private FrameLayout llChildComment;
    private ImageView ivCloseChild;

    private ViewGroup ckbContainer;
    private EditText etInput;
    private Kb mKb;
    /**
     * Id of the top-level comment whose replies are open. It becomes the parent id of a sent
     * comment while the reply overlay is visible.
     */
    private String mCommentId;
    private ImageView ivHeader;
    private TextView tvHeader;


    /**
     * Next page index for top-level comments. It is reset to 1 before every non-load-more fetch
     * and advanced only when a page comes back with items.
     */
    private int mPage = 1;
    private XEmoticon xEmoticon;
    /**
     * Set to true once replies are loaded and back to false after a top-level reload. Closing the
     * overlay reloads the top-level list only while it is true.
     */
    private boolean isNeedRefresh = false;
    /**
     * Requests made through the RxJava 2 API are added here and cleared in onDestroy, so their
     * callbacks do not reach views after destruction.
     */
    private Disposables disposables = new Disposables();
    /**
     * Same role as disposables, for the RxJava 1 comment requests.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Comment texts handed to the player as danmaku. It is filled only once, from the first
     * non-empty comment page.
     */
    private List<String> listDanmu;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_detail);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        // With a translucent status bar the layout extends under it, so the title bar is padded by
        // the status bar height to keep its content below it.
        TMStatusBarUtil.translucentStatusBar(this, true);
        int statusHeight = (int) CommonUtils.getStatusBarHeight(this);
        View v = findViewById(R.id.title_container);
        v.setPadding(0, statusHeight, 0, 0);
        v.setBackgroundColor(Color.BLACK);
        // Views must be found before initAdapter and initEmoji, which use the recycler views,
        // etInput and ckbContainer.
        initViews();
        initAdapter();
        // These orientation fields are static on JZVideoPlayer and shared by every player, so
        // onDestroy sets them to the same values again.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


        // Id resolution order: when a "detail" item is present, an explicit "video_id" extra wins
        // over the item's own video_id. Otherwise the "video_id" extra is used, then the videoId
        // of the "paramStr" JSON. For example, with no item, no video_id and a paramStr whose
        // videoId is 0, a toast is shown and the screen closes.
        mParam = getIntent().getParcelableExtra("detail");
        mVideoId = -1;
        if (mParam != null) {
            // The intent's item only supplies a fallback id here; the displayed data comes from
            // getVideoDetail, which replaces mParam.
            mVideoId = getIntent().getIntExtra("video_id", mParam.getVideo_id());
            getVideoDetail(mVideoId);
        } else {
            try {
                mVideoId = getIntent().getIntExtra("video_id", -1);
                if (mVideoId == -1) {
                    Star star = JsonUtils.fromJson(getIntent().getStringExtra("paramStr"), Star.class);
                    if (star == null || star.videoId == 0) {
                        ToastUtil.showToast("参数错误");
                        finish();
                        // Returning here skips incVideoScan and initEmoji as well.
                        return;
                    }
                    mVideoId = star.videoId;
                }
                getVideoDetail(mVideoId);
            } catch (Exception e) {
                // An exception from parsing or the request is only printed; no toast or finish
                // follows.
                e.printStackTrace();
            }

        }

        // The view count is increased on every open, independently of whether the detail request
        // succeeds.
        incVideoScan(mVideoId);
        initEmoji();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void initAdapter() {
        listFirstComment = new ArrayList<>();
        mFirstCommentAdapter = new VideoCommentAdapter(listFirstComment, this, true);
        rvFirstComment.setLayoutManager(new LinearLayoutManager(this));
        rvFirstComment.setAdapter(mFirstCommentAdapter);
        mFirstCommentAdapter.setOnItemClickListener(new VideoCommentAdapter.VideoCommentItemClickListener() {
            @Override
            public void onReplyClick(int position) {
                // The comment id is kept as a string because it is later sent as the parent id.
                // The overlay becomes visible only when the reply response arrives.
                mCommentId = listFirstComment.get(position).getComment_id() + "";
                getSecondComment(mCommentId);
            }
        });
        listSecondComment = new ArrayList<>();
        mSecondCommentAdapter = new VideoCommentAdapter(listSecondComment, this, false);
        rvSecondComment.setLayoutManager(new LinearLayoutManager(this));
        rvSecondComment.setAdapter(mSecondCommentAdapter);

    }


    /**
     * Runs after each successful getVideoDetail, so every listener here can rely on mParam being
     * set. The autoRefresh at its end triggers the first load of counters and comments.
     */
    private void setListener() {
        cbPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is disabled before the request is sent. The request also receives
                // the checkbox and the count view.
                cbPraise.setEnabled(false);
                new VideoPlayRequest(VideoPlayDetailActivity.this, mParam)
                        .videoPraiseRequest(cbPraise.isChecked(), cbPraise, praiseCountTv);
            }
        });

        // Having a click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views beneath.
        llChildComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivCloseChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llChildComment.setVisibility(View.GONE);
                // The top-level list is reloaded from page 1 only if replies were loaded since the
                // last top-level reload.
                if (isNeedRefresh) {
                    mPage = 1;
                    getFirstComment(false);
                }

            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loads the page at the current mPage, which is left unchanged after an empty
                // page, so the same index is asked for again.
                getFirstComment(true);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull to refresh updates only the counters and the like state. The player is
                // left as it is.
                refreshVideoDetail(mVideoId);
                // Reset before the fetch so the refresh asks for page 1 and the response replaces
                // the list.
                mPage = 1;
                getFirstComment(false);
            }
        });
        // Fires the refresh listener above programmatically, giving the initial comment and
        // counter load.
        mRefreshLayout.autoRefresh();

        shareIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is allowed only when is_reprint equals 1; otherwise a "cannot share"
                // toast is shown.
                if (mParam == null || mParam.getIs_reprint() != 1) {
                    ToastUtil.showToast("此视频不可分享");
                    return;
                }

                //链接分享
                TMLinkShare tmLinkShare = new TMLinkShare();
                // Title and description are both the video title with a leading space.
                tmLinkShare.setDescription(" " + mParam.getVideo_title());
                tmLinkShare.setThumb(mParam.getThumbnail());
                tmLinkShare.setTitle(" " + mParam.getVideo_title());
                tmLinkShare.setUrl(mParam.getShare_url());

                TMShareUtil.getInstance(VideoPlayDetailActivity.this)
                        .shareLink(tmLinkShare, new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                                // Only a completed share counts a forward; errors and cancels do
                                // nothing.
                                IncVideoUtils.incVideoScan(mParam.getId(), "forward_num");
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }
                        });


            }
        });


        jzplayer.setListener(new MyJzplayer.ShareStarDanmuListener() {
            @Override
            public void onStar() {
                // Sends the star state the checkbox has after the tap, together with the checkbox
                // itself.
                new VideoPlayRequest(VideoPlayDetailActivity.this, mParam).starVideo(jzplayer.cbStar.isChecked(), jzplayer.cbStar, mParam);

            }

            //弹幕
            @Override
            public void onDanmu() {
                // Danmaku visibility simply follows the player's danmaku checkbox.
                jzplayer.showDanmaku = jzplayer.cbDM.isChecked();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The send button is routed here through setOnClickListener(this) in initViews.
        if (v.getId() == R.id.send_comment_ib) {
            String commentId = null;
            // A reply is sent only while the reply overlay is visible; otherwise the parent id
            // stays null and the comment is top-level.
            if (llChildComment.getVisibility() == View.VISIBLE) {
                commentId = mCommentId;
            }
            addComment(etInput.getText().toString(), commentId);
        }
    }

    private void setIntentData() {
        // The header shows the app's icon cropped to a circle, next to the app name.
        RequestOptions options = new RequestOptions().transform(new CropCircleTransformation());
        Glide.with(this).load(AppInfoUtils.getAppIcon(this)).apply(options).into(ivHeader);
        tvHeader.setText(AppInfoUtils.getAppName(this));

        jzplayer.setParam(mParam);

        // Shown count is the real plus the default count, e.g. scan_num 120 and default_scan_num
        // 1000 give 1120; the player and the label get the same value.
        int watchCount = mParam.getScan_num() + mParam.getDefault_scan_num();

        jzplayer.setTimeCount("" + watchCount, mParam.getVideo_time());

        watchCountTv.setText("" + watchCount);


        // A non-zero like_id means the current user has already liked the video.
        cbPraise.setChecked(mParam.getLike_id() != 0);

        // Displayed likes add the default count to the real one, in the same way as the watch
        // count.
        int praiseCount = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num();
        praiseCountTv.setText("" + praiseCount);

        int commentCount = mParam.getComment_count();
        commentCountTv.setText("" + commentCount);
        commentTabTv.setText("全部评论(" + commentCount + ")");
        titleTv.setText(mParam.getVideo_title());
        publishTimeTv.setText(mParam.getCreate_time());

        Glide.with(this).load(mParam.getVideo_img()).into(jzplayer.thumbImageView);

        // Playback starts as soon as the detail arrives.
        jzplayer.setUp(mParam.getVideo_src(), 0);
        jzplayer.startVideo();

        jzplayer.hideTimeCount(true);

        // Location text and icon are both hidden when the position is null or empty.
        if (mParam.getPosition() == null || mParam.getPosition().equals("")) {
            tvLocation.setVisibility(View.GONE);
            ivLocation.setVisibility(View.GONE);
        } else {
            tvLocation.setText("" + mParam.getPosition());
        }

    }


    /**
     * Connects the emoticon checkbox to the keyboard panel and builds the panel from two emoticon
     * sets.
     */
    private void initEmoji() {
        CheckBox ckEmoji = (CheckBox) findViewById(R.id.cb_emoticons);
        ckEmoji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The action taken depends on the panel state: 100 shows the panel, 101 opens the
                // soft keyboard on etInput and 102 closes it. Any other state does nothing.
                int kbState = mKb.getKbState();
                if (kbState == 100) {
                    mKb.showKb();
                } else if (kbState == 101) {
                    mKb.openSoftKeyboard(etInput);
                } else if (kbState == 102) {
                    mKb.closeSoftKeyboard();
                }
            }
        });

        // Both resolver factories are registered so that insert2View can handle emoticons from
        // either set.
        xEmoticon = new
                XEmoticon.Builder().addResolverFactory(
                XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> defEmoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticons = XlhEmoticonUtils.getEmoticonList();


        // Each page set lays out its emoticons in 7 columns and is shown with its own tab icon.
        PageSet pageSetDef = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(defEmoticons)
                .setIcon(R.mipmap.d_weixiao)
                .build();

        PageSet pageSetXlh = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(xlhEmoticons)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();

        mKb = new Kb.Builder(this)
                .addPageSet(pageSetDef)
                .addPageSet(pageSetXlh)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int pageSetId, int position) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    /**
                     * 其它功能
                     */
                    @Override
                    public void onOperation(String operId) {
                        // Only the delete operation is handled; it removes from etInput.
                        if ("DELETE_OPERATION".equals(operId)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(ckbContainer)
                .build();

    }


    @Override
    public void onBackPressed() {
        // Back is handled in this order: the keyboard panel first, then the reply overlay, then
        // the player's fullscreen, and finally the default close.
        if (mKb.onBackPressed()) {
            return;
        }
        if (llChildComment.getVisibility() == View.VISIBLE) {
            llChildComment.setVisibility(View.GONE);
            // Uses the same reload rule as the overlay's close button.
            if (isNeedRefresh) {
                mPage = 1;
                getFirstComment(false);
            }
        } else {
            if (JZVideoPlayer.backPress()) {
                return;
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the views they update are torn down; the danmaku
        // view and the player's danmaku are released as well.
        disposables.clear();
        subscriptions.clear();
        jzplayer.dmView.release();
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        jzplayer.releaseDanmaku();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stopping the screen releases every JZ player, so playback does not continue in the
        // background.
        JZVideoPlayer.releaseAllVideos();
        super.onStop();
    }

    /**
     * Fetches one page of top-level comments. isLoadmore decides whether the page replaces the
     * list or is appended to it, and which refresh-layout finish call is made.
     */
    public void getFirstComment(boolean isLoadmore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("index", mPage);
        // Pages hold 99 items, and the index comes from mPage.
        params.put("page_size", 99);
        params.put("video_id", mParam.getVideo_id());
        params.put("status", 1);
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // The member id is sent only for a logged-in user with a non-zero id.
        if(tmUser!=null && tmUser.getMember_id()!=0){
            params.put("login_member_id", tmUser.getMember_id());
        }

        Subscription subscription = NetworkManager.getInstance().create(ILiveService.class)
                .getFirstVideoComment(params).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<APIResult<VideoCommentResult>>() {
                    @Override
                    public void onCompleted() {
                        Log.e("test", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("test", "onError");
                        e.printStackTrace();
                        // Ends the matching refresh or load-more indicator with a failure flag so
                        // it stops spinning.
                        if (isLoadmore) mRefreshLayout.finishLoadMore(false); else mRefreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onNext(APIResult<VideoCommentResult> commentListResult) {
                        // A refresh clears the list before adding. For example, a refresh at index
                        // 1 that returns 99 items sets mPage to 2, and a later empty page at index
                        // 2 leaves it at 2.
                        if (!isLoadmore) {
                            listFirstComment.clear();
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        if (commentListResult.getData().getList().size() > 0) {
                            mPage++;
                        }
                        listFirstComment.addAll(commentListResult.getData().getList());
                        mFirstCommentAdapter.notifyDataSetChanged();
                        // The top-level list is now current, so closing the reply overlay will not
                        // reload it again.
                        isNeedRefresh = false;
                        // Comments from this page may seed the danmaku list.
                        loadDanmu(isLoadmore, commentListResult);

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Loads every reply of one comment in a single request with a very large page size, replacing
     * the reply list and showing the overlay.
     */
    public void getSecondComment(String commentID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("index", 1);
        params.put("page_size", 9999999);
        params.put("comment_id", commentID);
        params.put("video_id", mParam.getVideo_id());
        params.put("status", 1);
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if(tmUser!=null && tmUser.getMember_id()!=0){
            params.put("login_member_id", tmUser.getMember_id());
        }

        Subscription subscription = NetworkManager.getInstance().create(ILiveService.class)
                .getSecondVideoComment(params).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<APIResult<VideoCommentResult>>() {
                    @Override
                    public void onCompleted() {
                        Log.e("test", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("test", "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(APIResult<VideoCommentResult> commentListResult) {
                        Log.e("result", commentListResult.getData().toString());
                        listSecondComment.clear();
                        listSecondComment.addAll(commentListResult.getData().getList());
                        mSecondCommentAdapter.notifyDataSetChanged();
                        // Marks the top-level list for a reload when the overlay closes, since
                        // replies may have changed its data.
                        isNeedRefresh = true;
                        llChildComment.setVisibility(View.VISIBLE);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Posts a comment, or a reply when parentComment is non-null. On success it reloads whichever
     * list is visible and bumps the local comment count.
     */
    public void addComment(String comment, String parentComment) {

        TMUser tmUser = CommonUtils.toLogin(this);
        // A null user from toLogin ends the call without sending anything.
        if (tmUser == null) {
            return;
        }
        Disposable disposable = Api.getInstance().service.addVideoComment(mParam.getVideo_id(), tmUser.getMember_id(), parentComment, comment)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AddVideoCommentRes>() {
                    @Override
                    public void accept(AddVideoCommentRes addVideoCommentRes) {
                        String text = null;
                        if (addVideoCommentRes.code == 200) {
                            // Reloads the reply list when the overlay is visible, and otherwise
                            // the top-level list from page 1.
                            if (llChildComment.getVisibility() == View.VISIBLE) {
                                getSecondComment(mCommentId);
                            } else {
                                mPage = 1;
                                getFirstComment(false);
                            }

                            int commentCount = mParam.getComment_count();
                            // Pre-increment makes the local variable and mParam hold the same new
                            // value, e.g. 5 becomes 6 in both labels.
                            mParam.setComment_count(++commentCount);

                            commentTabTv.setText("全部评论(" + commentCount + ")");
                            commentCountTv.setText("" + commentCount);
                            etInput.setText(null);
                            text = "评论成功";
                        } else {
                            // On a non-200 code the server's message is shown as the toast.
                            text = addVideoCommentRes.msg;
                        }
                        ToastUtil.showToast(text);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtil.showToast("评论失败");
                    }
                });
        disposables.add(disposable);
    }

    private void initViews() {
        ckbContainer = (ViewGroup) findViewById(R.id.ckb_face_container);
        View sendBtn = findViewById(R.id.send_comment_ib);
        sendBtn.setOnClickListener(this);
        etInput = (EditText) findViewById(R.id.et_send);
        adContainer = findViewById(R.id.ad_container);

        adPlayer = findViewById(R.id.ad_player);
        View closeIb = findViewById(R.id.close_ad);
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the ad hides its container and player and pauses the ad.
                adContainer.setVisibility(View.INVISIBLE);
                adPlayer.setVisibility(View.INVISIBLE);
                adPlayer.onStatePause();
            }
        });

        jzplayer = findViewById(R.id.video_texture_view1);
        ivHeader = findViewById(R.id.iv_header);
        tvHeader = findViewById(R.id.tv_header);

        watchCountTv = findViewById(R.id.watch_count_tv);
        cbPraise = findViewById(R.id.praise_count_ib);
        praiseCountTv = findViewById(R.id.praise_count_tv);
        commentCountTv = findViewById(R.id.comment_count_tv);
        shareIb = findViewById(R.id.share_ib);

        titleTv = findViewById(R.id.title_tv);
        publishTimeTv = findViewById(R.id.publish_time_tv);

        tvLocation = findViewById(R.id.tv_location);
        ivLocation = findViewById(R.id.iv_location);

        commentTabTv = findViewById(R.id.comment_tab_tv);
        rvFirstComment = findViewById(R.id.cd_recycle_view);
        mRefreshLayout = findViewById(R.id.cd_swipe_refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        rvSecondComment = findViewById(R.id.rv_child_comment);
        llChildComment = findViewById(R.id.ll_child_comment);
        ivCloseChild = findViewById(R.id.ib_close_child);


        jzplayer.setEnableBack(true);
        jzplayer.hideTimeCount(true);
        jzplayer.setCbStarVisible(true);
        listDanmu = new ArrayList<>();

        // Whenever the main player reports STATE_PLAY, a new ad request is made.
        jzplayer.setOnPlayStateCallback(new MyJzplayer.OnPlayStateCallback() {
            @Override
            public void onPlayState(int currentState) {
                // 正片开始播放时加载广告
                if (currentState == MyJzplayer.OnPlayStateCallback.STATE_PLAY) {
                    getAd(adContainer, adPlayer);
                }

            }
        });
    }

    /**
     * Requests the ad list and plays only its first entry, and only when that entry has a
     * non-empty video source.
     */
    public void getAd(View adContainer, JZVideoPlayerStandard playerStandard) {

        Disposable disposable = Api.getInstance().service.getAd("广告")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdResult>() {
                    @Override
                    public void accept(AdResult adResult) {
                        if (adResult.ad != null && !adResult.ad.isEmpty() && !TextUtils.isEmpty(adResult.ad.get(0).videoSrc)) {
                            adContainer.setVisibility(View.VISIBLE);
                            playerStandard.setVisibility(View.VISIBLE);

                            // Main video and ad are set up with different second arguments, 0 and
                            // 1.
                            playerStandard.setUp(adResult.ad.get(0).videoSrc, 1);
                            playerStandard.startVideo();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // The disposable goes to the shared ADDisposables holder instead of this activity's
        // disposables, so onDestroy here does not clear it.
        ADDisposables.getInstance().add(disposable);

    }


    private void getVideoDetail(int videoId) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // Stays null for guests, so the request is sent without a login id.
        Integer loginID = null;
        if(tmUser!=null && tmUser.getMember_id()!=0){
            loginID = tmUser.getMember_id();
        }
        Disposable disposable = Api.getInstance().service.getVideoDetail(videoId, loginID)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoDetailRes>() {
                    @Override
                    public void accept(VideoDetailRes videoDetailRes) {
                        // The server's item replaces whatever came from the intent. A null item
                        // shows a toast and closes the screen.
                        mParam = videoDetailRes.videoItem;
                        if (mParam == null) {
                            ToastUtil.showToast("无法获取到该视频");
                            finish();
                            return;
                        }
                        // setIntentData runs before setListener, and setListener's autoRefresh
                        // triggers comment requests that read mParam.
                        setIntentData();
                        setListener();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // On failure only a toast is shown; the screen stays open with no data.
                        ToastUtil.showToast("无法获取到该视频");
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Sends the same request as getVideoDetail but only updates the counters and the like state,
     * leaving the player and mParam's other fields as they are.
     */
    private void refreshVideoDetail(int videoId) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        Integer loginID = null;
        if(tmUser!=null && tmUser.getMember_id()!=0){
            loginID = tmUser.getMember_id();
        }
        Disposable disposable = Api.getInstance().service.getVideoDetail(videoId, loginID)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoDetailRes>() {
                    @Override
                    public void accept(VideoDetailRes videoDetailRes) {
                        // Only the counters and like state are updated; of the new item, mParam keeps
                        // the comment count, which a posted comment counts on from.
                        VideoItem param = videoDetailRes.videoItem;

                        // Same sums as in setIntentData, taken from the freshly returned item.
                        int watchCount = param.getDefault_scan_num() + param.getScan_num();
                        watchCountTv.setText("" + watchCount);
                        cbPraise.setChecked(param.getLike_id() != 0);
                        int praiseCount = param.getDefault_thumbs_up_num() + param.getThumbs_up_num();
                        praiseCountTv.setText("" + praiseCount);
                        int commentCount = param.getComment_count();
                        mParam.setComment_count(commentCount);
                        commentCountTv.setText("" + commentCount);
                        commentTabTv.setText("全部评论(" + commentCount + ")");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        disposables.add(disposable);
    }

    private void loadDanmu(boolean isLoadMore, APIResult<VideoCommentResult> commentListResult) {
        // Any missing part of the response, or a null list, leaves the danmaku untouched.
        if (listDanmu == null || commentListResult == null || commentListResult.getData() == null || commentListResult.getData().getList() == null) {
            return;
        }

        // An empty page neither fills the list nor blocks a later page from filling it.
        if (!commentListResult.getData().getList().isEmpty()) {
            //本地弹幕已加载，就不能重新加载
            if (!listDanmu.isEmpty()) {
                return;
            }

            // For example, a first page of 3 comments adds their 3 texts. Later pages and
            // refreshes then return early because the list is no longer empty.
            for (int i = 0; i < commentListResult.getData().getList().size(); i++) {
                listDanmu.add(commentListResult.getData().getList().get(i).getComment_content());
            }
            // The player receives this same list instance.
            jzplayer.setListDanmu(listDanmu);
        }

    }

    /**
     * Increases the "scan_num" counter of the video on the server. The response is ignored and
     * errors are only printed.
     */
    private void incVideoScan(int videos_id) {
        Disposable disposable = Api.getInstance().service.incVideoNum(videos_id, "scan_num")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        disposables.add(disposable);
    }
}
