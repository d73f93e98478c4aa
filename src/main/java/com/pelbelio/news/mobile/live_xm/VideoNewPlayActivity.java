/*
 * Plays one live stream or replay together with its comment feed, likes, favourites, flowers,
 * sharing and screenshots. onCreate takes one of two paths: with intent extras it fills the fields
 * and starts playback at once, while with a favourite JSON in "paramStr" it waits for the details
 * request and fills the same fields through initDataFromStar. Both paths end in bindBasisData and
 * a refresh that pages comments in through getList. inFull and outFull move the single
 * PLVideoTextureView between the header group and the full-portrait group, and
 * MyOrientationListener follows device rotation only while a full-screen layer is up. Network
 * calls run on the io scheduler, deliver on the main thread and are mostly collected in
 * disposables, which onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.adapter.LiveCommentAdapter;
import com.pelbelio.news.mobile.live_xm.event.EventLiveListRefresh;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AddLiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveLikeResult;
import com.pelbelio.news.mobile.live_xm.pojo.LiveStarResult;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.StatusBarUtil;
import com.pelbelio.news.mobile.live_xm.view.MediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.plugins.imagepicker.compresshelper.StringUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener: most buttons are routed through onClick by view id, while the
 * flower and praise buttons get their own listeners in initView.
 */
public class VideoNewPlayActivity extends VideoPlayerBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by onCreate and initData when the activity is opened directly rather
     * than from a saved favourite.
     */
    public static final String PARAM_LIVE_TUWEN_URL = "PARAM_LIVE_TUWEN_URL";
    public static final String PARAM_STATION_GETLOGO = "PARAM_STATION_GETLOGO";
    public static final String PARAM_HUMAN_HOUR = "PARAM_HUMAN_HOUR";
    public static final String PARAM_VIEW_COUNT = "PARAM_VIEW_COUNT";
    public static final String PARAM_LIVE_ID = "PARAM_LIVE_ID";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_PLAY_URL = "PARAM_PLAY_URL";
    public static final String PARAM_LIKE_COUNT = "PARAM_LIKE_COUNT";
    public static final String PARAM_COMMENTABLE_COUNT = "PARAM_COMMENTABLE_COUNT";
    public static final String PARAM_CONTENT = "PARAM_CONTENT";
    public static final String PARAM_DETAIL_DATA = "PARAM_DETAIL_DATA";
    public static final String PARAM_IS_LIVE = "PARAM_IS_LIVE";

    private static final String CACHE_STAR = "CACHE_STAR";

    /**
     * Values read by bindBasisData, share and the comment calls; initData fills them from intent
     * extras, initDataFromStar from the details response.
     */
    private String live_tuwen_url;
    private String station_getlogo;
    private String human_hour;
    private String view_count;
    /**
     * Id used for loading and posting comments, while the details, quit, like and favourite calls
     * use mLiveId. On the direct path both come from the same extra; on the favourite path this
     * one is the id in the details response.
     */
    private int live_id;
    private String play_url;
    private String title;
    private String commentable_count;
    private String content;

    /**
     * Holds the subscriptions whose results touch the views, so onDestroy can cancel them
     * together.
     */
    private Disposables disposables = new Disposables();
    private View topBarView;

    private MyOrientationListener orientationListener;
    ImageButton mShareIB, mCollectIB, mBackIB, mFullScreenIb;

    PLVideoTextureView mVideoTextureView;
    private FrameLayout mHeaderVideoGroup;
    private View mContentContainer;
    /**
     * The video view currently in full-portrait mode; it stays null until inFull runs, so
     * captureImage depends on inFull having happened first.
     */
    private PLVideoTextureView mCurVideoView;
    private ViewGroup mCurViewHolder;
    private FrameLayout mFullScreenGroup;
    private View mFullScreenContainer;
    MediaController mMediaControllerFull;

    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;

    /**
     * Next comment page to request, starting at 1; reset to 1 on pull-to-refresh and advanced
     * after each response whose total is positive.
     */
    private int mPage = 1;
    /**
     * Backing list shared with mAdapter; initData and initDataFromStar each replace it and build a
     * fresh adapter around the new list.
     */
    private List<LiveCommentRes.Comment> mListData;
    private LiveCommentAdapter mAdapter;
    private View mFullPortraitContainer;
    private FrameLayout mFullPortraitGroup;
    private ImageButton mFullPortraitBackIb;
    private TextView mFullPortraitOnlineCountTv;
    private ImageButton mFullPortraitCutIb;
    private ImageButton mFullPortraitCollectIb;
    private EditText etInput;
    private ImageButton mFullPortraitOutIb;
    private ImageButton mFullPortraitShareIb;
    private CheckBox cbEmoticons;
    private ImageButton sendCommentIb;
    private Kb mKb;
    private XEmoticon xEmoticon;
    private ViewGroup ckbContainer;
    MediaController mMediaController;

    TextView xianhua_count_tv;
    TextView praise_count_tv;
    ImageButton xianhua_count_ib;
    ImageButton praise_count_ib;
    /**
     * Flower count exists only in this activity: it starts at 0 and is never sent to or read from
     * the server.
     */
    private int xianhuaCount;
    /**
     * Initial like count from the intent or the details; counts returned by likeLive go straight
     * to the text views and do not update this field.
     */
    private int likeCount;

    TextView mOnlineCountTv;
    TextView mTitleTv;
    TextView mPublishTimeTv;
    TextView mWatchCountTv;
    TextView mCommentTabTv;

    View online_count_container;
    private ImageButton full_portrait_praise_count_iv;
    private TextView full_portrait_praise_count_tv;
    private ImageButton full_portrait_xianhua_count_iv;
    private TextView full_portrait_xianhua_count_tv;


    /**
     * Raw detail JSON from PARAM_DETAIL_DATA; only initData sets it, so on the favourite path it
     * stays null.
     */
    private String mJsonData;
    /**
     * Item used by share and the flower buttons; the details response, a LiveDetailsRes, replaces
     * whatever initData parsed from the intent.
     */
    private Live mLive;
    private int mLiveId;

    /**
     * Set by onRestart and consumed by the next onResume, so the keyboard panel is hidden only
     * when coming back from another screen, not on first start.
     */
    private boolean isRestart;
    /**
     * Chooses the player's live-streaming option and whether media controllers are shown; initView
     * and inFull read it, so it must be set before they run.
     */
    private boolean mIsLive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new_play);

        // A non-empty paramStr means the activity was opened from a saved favourite: its JSON has
        // the Star shape that starLive sends, of which only liveId is read here.
        String paramStr = getIntent().getStringExtra("paramStr");

        boolean isStar = !TextUtils.isEmpty(paramStr);

        if (!isStar) {
            mIsLive = getIntent().getBooleanExtra(PARAM_IS_LIVE, false);
            mLiveId = getIntent().getIntExtra(PARAM_LIVE_ID, 0);
        }

        // findView must come first, because initView, initData and initEmoji all use the views it
        // looks up.
        findView();

        // On the favourite path mIsLive is not known yet; initDataFromStar sets the player up again.
        initView();

        if (!isStar) {
            // Direct path: fields come from intent extras and playback starts before the details
            // request returns.
            initData();
        } else {
            Star star = JsonUtils.fromJson(paramStr, Star.class);
            // A payload that fails to parse or carries no liveId ends the activity before any
            // request is made.
            if (star == null || star.liveId == 0) {
                ToastUtil.showToast("参数错误");
                finish();
                return;
            }
            mLiveId = star.liveId;
        }

        // Issued on both paths. On the direct path its response only updates the icons, mLive and
        // shareUrl; on the favourite path it also drives initDataFromStar.
        getLiveDetails(mLiveId, isStar);

        // Needs etInput and ckbContainer from findView, which the keyboard builder attaches to.
        initEmoji();

        // Created disabled; inFull and onRestart enable it, while onStop and outFull disable it.
        orientationListener = new MyOrientationListener(this);
    }

    /**
     * Builds the emoticon keyboard from two page sets of seven columns, each with its own tab
     * icon, attached to ckbContainer and inserting into etInput.
     */
    private void initEmoji() {
        cbEmoticons = findViewById(R.id.cb_emoticons);
        cbEmoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked value itself is ignored; the action depends only on the state code
                // reported by mKb, and any code other than the three handled does nothing.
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

        // Both resolver factories are registered because emoticons from both page sets are
        // inserted through this one instance.
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> defEmoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticons = XlhEmoticonUtils.getEmoticonList();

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
                    public void onEmoticonClick(Emoticon emoticon, int actionType, int pagePos) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String s) {
                        // Any operation string other than the delete one is ignored.
                        if ("DELETE_OPERATION".equals(s)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(ckbContainer)
                .build();
    }


    /**
     * Looks up the views and wires only the send button and the refresh header and footer; the
     * other listeners are set in initView, which may run twice.
     */
    private void findView() {
        topBarView = findViewById(R.id.top_bar_view);

        sendCommentIb = this.findViewById(R.id.send_comment_ib);
        sendCommentIb.setOnClickListener(this);

        ckbContainer = findViewById(R.id.ckb_face_container);
        etInput = findViewById(R.id.et_send);

        mVideoTextureView = findViewById(R.id.video_texture_view1);
        mBackIB = findViewById(R.id.back_ib);
        mShareIB = findViewById(R.id.share_ib);
        mCollectIB = findViewById(R.id.collect_ib);

        mTitleTv = findViewById(R.id.title_tv);
        mOnlineCountTv = findViewById(R.id.online_count_tv);

        mPublishTimeTv = findViewById(R.id.publish_time_tv);
        mWatchCountTv = findViewById(R.id.watch_count_tv);
        mCommentTabTv = findViewById(R.id.comment_tab_tv);

        mFullScreenIb = findViewById(R.id.full_screen_ib);
        mHeaderVideoGroup = findViewById(R.id.header_video_group);
        mContentContainer = findViewById(R.id.content_container);
        mFullScreenGroup = findViewById(R.id.full_screen_group);
        mFullScreenContainer = findViewById(R.id.full_screen_container);
        mRecyclerView = findViewById(R.id.cd_recycle_view);
        mRefreshLayout = findViewById(R.id.cd_swipe_refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        mMediaController = findViewById(R.id.media_controller);

        xianhua_count_ib = findViewById(R.id.xianhua_count_ib);
        xianhua_count_tv = findViewById(R.id.xianhua_count_tv);
        praise_count_ib = findViewById(R.id.praise_count_ib);
        praise_count_tv = findViewById(R.id.praise_count_tv);

        online_count_container = findViewById(R.id.online_count_container);

        mFullPortraitContainer = findViewById(R.id.full_Portrait_container);
        mFullPortraitGroup = findViewById(R.id.full_portrait_group);
        mFullPortraitBackIb = findViewById(R.id.full_portrait_back_ib);
        mFullPortraitOnlineCountTv = findViewById(R.id.full_portrait_online_count_tv);
        mFullPortraitCutIb = findViewById(R.id.full_portrait_cut_ib);
        mFullPortraitCollectIb = findViewById(R.id.full_portrait_collect_ib);
        mFullPortraitShareIb = findViewById(R.id.full_portrait_share_ib);
        mFullPortraitOutIb = findViewById(R.id.full_portrait_out_ib);

        full_portrait_xianhua_count_iv = findViewById(R.id.full_portrait_xianhua_count_iv);
        full_portrait_xianhua_count_tv = findViewById(R.id.full_portrait_xianhua_count_tv);
        full_portrait_praise_count_iv = findViewById(R.id.full_portrait_praise_count_iv);
        full_portrait_praise_count_tv = findViewById(R.id.full_portrait_praise_count_tv);

        mMediaControllerFull = findViewById(R.id.media_controller_full);
    }

    /**
     * Configures the player and controllers for the current mIsLive and wires the buttons. It runs
     * once from onCreate and, on the favourite path, again from initDataFromStar; the click
     * listeners are replaced on the second run, not stacked.
     */
    private void initView() {
        mFullScreenContainer.setVisibility(View.GONE);

        // Replays get a controller that shows itself again whenever it hides, so it stays on
        // screen; live streams hide it and show the online count instead.
        if (!mIsLive) {
            online_count_container.setVisibility(View.GONE);
            mVideoTextureView.setMediaController(mMediaController);
            mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
                @Override
                public void onHidden() {
                    mMediaController.show();
                }
            });
        } else {
            online_count_container.setVisibility(View.VISIBLE);
            mMediaController.setVisibility(View.GONE);
        }

        // Options are built from mIsLive at call time: a live stream sets live-streaming to 1, a
        // replay to 0.
        AVOptions options = createAVOptions();
        mVideoTextureView.setAVOptions(options);
        // With looping on, a replay starts over from the beginning once it ends.
        mVideoTextureView.setLooping(true);

        mBackIB.setOnClickListener(this);
        mShareIB.setOnClickListener(this);
        mCollectIB.setOnClickListener(this);

        mFullScreenIb.setOnClickListener(this);

        mVideoTextureView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int code) {
                ToastUtil.showToast("加载失败!");
                return false;
            }
        });

        xianhua_count_ib.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Flowers are counted only on the client. The comment is appended locally and
                // never sent, and it disappears on the next refresh, which clears mListData.
                // A tap before mLive is known (from the intent JSON or details) does nothing; on
                // the favourite path mListData/mAdapter come with it, from initDataFromStar.
                if (mLive == null) {
                    return;
                }
                xianhuaCount++;

                LiveCommentRes.Comment comment = new LiveCommentRes.Comment();
                comment.content = "送给" + (mLive.getStation() == null ? "" : mLive.getStation().getTitle()) + "鲜花";
                comment.username = BaseKit.getUsername();
                mListData.add(comment);
                mAdapter.notifyDataSetChanged();

                mCommentTabTv.setText("评论互动  (" + mAdapter.getItemCount() + ")");

                full_portrait_xianhua_count_tv.setText(xianhuaCount + "");
                xianhua_count_tv.setText(xianhuaCount + "");
            }
        });

        mFullPortraitBackIb.setOnClickListener(this);
        mFullPortraitCutIb.setOnClickListener(this);
        mFullPortraitCollectIb.setOnClickListener(this);
        mFullPortraitShareIb.setOnClickListener(this);
        mFullPortraitOutIb.setOnClickListener(this);

        praise_count_ib.setOnClickListener(praiseListener);
        full_portrait_praise_count_iv.setOnClickListener(praiseListener);

        // The same client-only flower action as the other flower button, except that the counters
        // are updated before the comment is appended.
        full_portrait_xianhua_count_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLive == null) {
                    return;
                }
                xianhuaCount++;

                full_portrait_xianhua_count_tv.setText(xianhuaCount + "");
                xianhua_count_tv.setText(xianhuaCount + "");

                LiveCommentRes.Comment comment = new LiveCommentRes.Comment();
                comment.content = "送给" + (mLive.getStation() == null ? "" : mLive.getStation().getTitle()) + "鲜花";
                comment.username = BaseKit.getUsername();
                mListData.add(comment);
                mAdapter.notifyDataSetChanged();

                mCommentTabTv.setText("评论互动  (" + mAdapter.getItemCount() + ")");
            }
        });
    }

    // ----------------------------------------------接口点击事件---------------------------------------------------
    private View.OnClickListener praiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likeLive();
        }
    };

    /**
     * Direct-path setup: copies intent extras into fields, builds the comment list, starts
     * playback through bindBasisData and triggers the first comment load.
     */
    private void initData() {
        live_id = getIntent().getIntExtra(PARAM_LIVE_ID, 0);

        play_url = getIntent().getStringExtra(PARAM_PLAY_URL);
        title = getIntent().getStringExtra(PARAM_TITLE);
        human_hour = getIntent().getStringExtra(PARAM_HUMAN_HOUR);
        commentable_count = getIntent().getStringExtra(PARAM_COMMENTABLE_COUNT);
        try {
            // Integer.valueOf throws on a missing or non-numeric extra, and the catch leaves
            // likeCount at its default. For example "12" gives 12, while null or "abc" leaves 0.
            likeCount = Integer.valueOf(getIntent().getStringExtra(PARAM_LIKE_COUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        content = getIntent().getStringExtra(PARAM_CONTENT);
        live_tuwen_url = getIntent().getStringExtra(PARAM_LIVE_TUWEN_URL);
        station_getlogo = getIntent().getStringExtra(PARAM_STATION_GETLOGO);
        view_count = getIntent().getStringExtra(PARAM_VIEW_COUNT);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListData = new ArrayList<>();
        mAdapter = new LiveCommentAdapter(mListData, this);
        mRecyclerView.setAdapter(mAdapter);

        mJsonData = getIntent().getStringExtra(PARAM_DETAIL_DATA);
        // mLive is set only when detail JSON was passed; otherwise share and flower taps do
        // nothing until the details response arrives.
        if (!StringUtil.isEmpty(mJsonData)) {
            mLive = new Gson().fromJson(mJsonData, Live.class);
        }

        bindBasisData();

        // Load-more keeps mPage, which the previous response already advanced, while refresh
        // resets it to 1 first.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPage = 1;
                getList(false);
            }
        });
        // autoRefresh fires the refresh listener set just above, so the first page loads through
        // getList(false); the listeners must be in place before this call.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Favourite-path setup, run from the details response: picks the live or playback URL by
     * status, runs initView again for that mode, then follows the same steps as initData.
     */
    private void initDataFromStar(LiveDetailsRes detailsRes) {
        if (detailsRes == null) {
            return;
        }
        live_id = detailsRes.getId();
        //判断直播还是回放
        int status = detailsRes.getLive().getStatus();
        // Status 0 or 1 plays live_url as a live stream; any other status plays playback_url as a
        // replay.
        if (status == 0 || status == 1) {
            play_url = detailsRes.getLive().getLive_url();
            mIsLive = true;
        } else {
            play_url = detailsRes.getLive().getPlayback_url();
            mIsLive = false;
        }
        // The player and controller were set up before the status was known: again, for it.
        initView();
        title = detailsRes.getTitle();
        human_hour = detailsRes.getHuman_hour();
        commentable_count = detailsRes.getCommentable_count() + "";
        likeCount = detailsRes.getLike_count();
        content = detailsRes.getContent();
        live_tuwen_url = detailsRes.getLive_tuwen_url();
        // The station may be missing; the share thumbnail is then null unless an attachment
        // supplies one.
        station_getlogo = detailsRes.getStation() == null ? null : detailsRes.getStation().getLogo();
        view_count = detailsRes.getOnline_count() + 1 + "";

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListData = new ArrayList<>();
        mAdapter = new LiveCommentAdapter(mListData, this);
        mRecyclerView.setAdapter(mAdapter);

        // mJsonData is set only by initData, which did not run on this path, so mLive keeps the
        // details response assigned just before this call.
        if (!StringUtil.isEmpty(mJsonData)) {
            mLive = new Gson().fromJson(mJsonData, Live.class);
        }

        bindBasisData();

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPage = 1;
                getList(false);
            }
        });
        mRefreshLayout.autoRefresh();
    }

    /**
     * Fetches the details with the device code and, when signed in, the member id; without a user,
     * or with member id 0, null is passed instead.
     */
    private void getLiveDetails(int mLiveId, boolean isStar) {
        String uniqueCode = getUniqueCode();
        TMUser tmUser = TMSharedPUtil.getTMUser(this);

        Integer member_id = null;
        if (tmUser != null && tmUser.getMember_id() != 0) {
            member_id = tmUser.getMember_id();
        }

        Disposable subscribe = Api.getInstance().service.getLiveDetails(mLiveId, member_id, uniqueCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveDetailsRes>() {
                    @Override
                    public void accept(LiveDetailsRes liveDetailsRes) {
                        // mLive and shareUrl are set before initDataFromStar runs, and that method
                        // leaves mLive as this response.
                        mLive = liveDetailsRes;

                        shareUrl = liveDetailsRes.shareUrl;
                        reInitViews(liveDetailsRes);

                        if (isStar) {
                            initDataFromStar(liveDetailsRes);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // On failure only a toast is shown; the request is not retried.
                        ToastUtil.showToast("网络异常");
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Returns ANDROID_ID or, when that is empty, the serial, model and device strings joined: for
     * example "X1", "M2" and "d3" give "X1M2d3".
     */
    private String getUniqueCode() {
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.SERIAL + Build.MODEL + Build.DEVICE;
        }
        return deviceId;
    }

    /**
     * Reports leaving with the same device code that getLiveDetails sends. Its subscription is not
     * kept in disposables, so the clear in onDestroy right after this call does not cancel it; the
     * result is ignored.
     */
    public void quitLive() {
        String deviceId = getUniqueCode();
        Api.getInstance().service.quitLive(mLiveId, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
    }

    /**
     * Sets the like and favourite icons from the details: a non-zero likeId or startId shows the
     * selected icon on both the normal and the full-portrait button.
     */
    private void reInitViews(LiveDetailsRes liveDetailsRes) {
        if (liveDetailsRes == null) {
            return;
        }

        if (liveDetailsRes.likeId != 0) {
            praise_count_ib.setImageResource(R.mipmap.ic_live_play_right_praise_selected);
            full_portrait_praise_count_iv.setImageResource(R.mipmap.ic_live_play_praise_selected);
        } else {
            praise_count_ib.setImageResource(R.mipmap.ic_live_play_right_praise);
            full_portrait_praise_count_iv.setImageResource(R.mipmap.ic_live_play_right_praise);
        }

        if (liveDetailsRes.startId != 0) {
            mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect_pressed);
            mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect_pressed);
        } else {
            mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect);
            mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindBasisData() {
        // Playback starts only when a URL is known; with an empty one the texts are still bound.
        if (!StringUtil.isEmpty(play_url)) {
            mVideoTextureView.setVideoPath(play_url);
            mVideoTextureView.start();
        }

        mOnlineCountTv.setText(view_count + "人在线观看");

        mTitleTv.setText(title);

        mPublishTimeTv.setText(human_hour);

        mWatchCountTv.setText(view_count + "");

        praise_count_tv.setText(likeCount+"");

        // The full-portrait labels are filled here as well, so they already hold the counts when
        // inFull shows that layer.
        bindFullPortraitData();
    }

    @SuppressLint("SetTextI18n")
    private void bindFullPortraitData() {
        mFullPortraitOnlineCountTv.setText(view_count + "人在线观看");

        full_portrait_praise_count_tv.setText(likeCount+"");
    }

    /**
     * Loads one page of up to 100 comments for live_id. A refresh clears the list inside the
     * success handler, not before the request, so the old comments stay visible until the new page
     * arrives.
     */
    private void getList(boolean loadmore) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);

        Integer member_id = null;
        if (tmUser != null && tmUser.getMember_id() != 0) {
            member_id = tmUser.getMember_id();
        }

        Disposable subscribe = Api.getInstance().service.getCommentList(live_id, mPage, 100, member_id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveCommentRes>() {
                    @Override
                    public void accept(LiveCommentRes liveCommentRes) {
                        // Each branch ends its own animation; the error handler ends the same one,
                        // marked as failed.
                        if (!loadmore) {
                            mListData.clear();
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }

                        // For example, a refresh sets mPage to 1; a response with total 30 adds
                        // page 1 and moves mPage to 2, so the next load-more asks for page 2. A
                        // total of 0 leaves mPage where it was.
                        if (liveCommentRes.total > 0) {
                            mPage++;
                        }
                        mListData.addAll(liveCommentRes.commentList);
                        mAdapter.notifyDataSetChanged();

                        // The tab shows the server total, while the flower handlers show the
                        // adapter size, which also counts the local flower entries.
                        mCommentTabTv.setText("评论互动  (" + liveCommentRes.total + ")");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (loadmore) mRefreshLayout.finishLoadMore(false); else mRefreshLayout.finishRefresh(false);
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Posts a comment for the signed-in member; when toLogin returns null the call ends with
     * nothing sent.
     */
    private void addComment(String content) {
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) {
            return;
        }
        String member_name = tmUser.getMember_name();
        // Without a member name the mobile number is masked: an 11-digit 12345678901 becomes
        // 1234****8901. A shorter or null number throws, the catch keeps the unmasked value or
        // null, and the request still goes out.
        if (TextUtils.isEmpty(member_name)) {
            try {
                member_name = tmUser.getMobile();
                member_name = member_name.substring(0, 4) + "****" + member_name.substring(7, 11);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Disposable subscribe = Api.getInstance().service.addLiveComment(live_id, tmUser.getMember_id(), content, member_name, tmUser.getHead_pic())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AddLiveCommentRes>() {
                    @Override
                    public void accept(AddLiveCommentRes addLiveCommentRes) {
                        String msg;
                        // On success the list reloads from page 1 and an EventLiveListRefresh is
                        // posted for other subscribers; on refusal msg holds JSON whose message
                        // field is shown.
                        if (addLiveCommentRes.ret) {
                            msg = "评论成功";
                            mRefreshLayout.autoRefresh();
                            EventBus.getDefault().post(new EventLiveListRefresh());
                        } else {
                            Gson gson = new Gson();
                            AddLiveCommentRes.Msg msgObj = gson.fromJson(addLiveCommentRes.msg, AddLiveCommentRes.Msg.class);
                            msg = msgObj.message;
                        }
                        ToastUtil.showToast(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtil.showToast("评论失败");
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Rotation tracking stops whenever the activity leaves the screen; onRestart turns it back on
     * only while a full-screen layer is showing.
     */
    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // quitLive is sent before the subscriptions are cleared and the player is stopped.
        quitLive();
        disposables.clear();
        mVideoTextureView.stopPlayback();
        super.onDestroy();
    }

    public AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("live-streaming", mIsLive ? 1 : 0);
        return options;
    }

    /**
     * Maps the sensor angle, 0 to 359 or -1 when unknown, to a requested orientation, with -999
     * meaning keep the current one. It requests a change only when the angle lies inside a sector
     * and that orientation is not already requested.
     */
    class MyOrientationListener extends OrientationEventListener {

        MyOrientationListener(Context context) {
            super(context);
        }

        public MyOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            int requestedOrientation = getRequestedOrientation();
            // -999 表示保持当前方向
            int newRequestedOrientation = -999;

            // Sectors: 0–44 or 316–359 portrait, 226–314 landscape, 46–134 reverse landscape,
            // 136–224 reverse portrait. Exactly 45, 135, 225 or 315, and -1, match no sector and
            // keep the current orientation; for example 300 requests landscape unless it is
            // already requested.
            if ((orientation >= 0 && orientation < 45) || (orientation > 315)) {//设置竖屏
                if ((requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && orientation != 9) {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    newRequestedOrientation = -999;
                }
            } else if ((orientation > 225) && (orientation < 315)) { //设置横屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    newRequestedOrientation = -999;
                }
            } else if ((orientation > 45) && (orientation < 135)) {// 设置反向横屏
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    newRequestedOrientation = -999;
                } else {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if ((orientation > 135) && (orientation < 225)) {
                // When reverse portrait is already requested, the initial -999 stays and nothing
                // changes.
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            } else {
                newRequestedOrientation = -999;
            }

            // Requesting only on a change keeps the same orientation from being requested again on
            // every sensor event.
            if (newRequestedOrientation != -999) {
                setRequestedOrientation(newRequestedOrientation);
            }
        }
    }

    /**
     * Adds the translucent status bar on top of the base activity's setup.
     */
    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        StatusBarUtil.setTranslucent(this, 255);
    }

    /**
     * Dispatches by view id. Both collect buttons go to starLive, and both full-portrait back and
     * out buttons call outFull. Sending clears the input at once, before the request finishes and
     * even when toLogin stops it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ib) {
            exit();
            return;
        }
        if (v.getId() == R.id.share_ib) {
            share();
            return;
        }
        if (v.getId() == R.id.full_screen_ib) {
            if (mVideoTextureView == null) {
                return;
            }
            inFull();
            return;
        }
        if (v.getId() == R.id.full_portrait_back_ib) {
            outFull();
            return;
        }
        if (v.getId() == R.id.full_portrait_out_ib) {
            outFull();
            return;
        }
        if (v.getId() == R.id.full_portrait_share_ib) {
            share();
            return;
        }
        if (v.getId() == R.id.full_portrait_collect_ib || v.getId() == R.id.collect_ib) {
            starLive();
            return;
        }
        if (v.getId() == R.id.full_portrait_cut_ib) {
            captureImage();
            return;
        }

        if (v.getId() == R.id.send_comment_ib) {
            addComment(etInput.getText().toString());
            etInput.setText(null);
            return;
        }
    }

    /**
     * Needs storage permission and the view set by inFull; the captured bytes reach sharePic
     * through the capture listener.
     */
    private void captureImage() {
        boolean result = isStoragePermissionOK();
        if (!result) {
            return;
        }

        mCurVideoView.setOnImageCapturedListener(new PLOnImageCapturedListener() {
            @Override
            public void onImageCaptured(byte[] bytes) {
                sharePic(bytes);
            }
        });
        mCurVideoView.captureImage(100);
    }

    private void exit() {
        finish();
    }

    /**
     * Writes the captured bytes to Pictures/Screenshots under external storage as
     * VideoShot_<millis>.jpg, then opens the picture share. Any I/O failure is only printed, and
     * no toast follows.
     */
    private void sharePic(byte[] bytes) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
        try {
            File fPath = new File(filePath);
            // mkdir creates only the last folder; if Pictures itself is missing it fails, and the
            // write below throws into the catch.
            if (!fPath.exists()) {
                fPath = new File(filePath);
                fPath.mkdir();
            }
            String fName = "/VideoShot_" + getTimeStamp() + ".jpg";
            File file = new File(filePath + fName);
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes, 0, bytes.length);
            out.flush();
            out.close();

            if (file.exists()) {
                TMPictureShare share = new TMPictureShare();
                share.setDescription("");
                share.setTitle("");
                share.setPath(file.getAbsolutePath());

                TMShareUtil.getInstance(this).sharePicture(share);

                // The toast is posted to the main thread, since the thread that delivers the
                // capture is not assumed to be the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("截屏成功请分享");
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content container is hidden only while a full-screen layer is showing, so rotation
     * tracking resumes in exactly that case.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mContentContainer != null) {
            if (mContentContainer.getVisibility() == View.VISIBLE) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }
        isRestart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isRestart) {
            // The hide is posted on etInput's handler, so it runs on the main thread 500 ms after
            // the resume pass.
            etInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mKb.hideKb();
                }
            }, 500);
            isRestart = false;
        }
    }

    public static long getTimeStamp() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Set from each details response; until the first one arrives, share passes null as the URL.
     */
    private String shareUrl;

    private void share() {
        // Nothing to share until mLive is known, from the intent JSON or details.
        if (mLive == null) {
            return;
        }
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(mLive.getTitle());
        linkShare.setThumb(station_getlogo);
        linkShare.setTitle(mLive.getTitle());

        // The first attachment's URL, when present and non-empty, replaces the station logo as the
        // thumbnail.
        if (mLive.getAttchments() != null && mLive.getAttchments().size() > 0) {
            Live.AttchmentsBean bean = mLive.getAttchments().get(0);
            if (!TextUtils.isEmpty(bean.getUrl())) {
                linkShare.setThumb(bean.getUrl());
            }
        }
        linkShare.setUrl(shareUrl);

        com.pelnelix.ventures.share.util.TMShareUtil.getInstance(this).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share is counted, under forward_num; errors and cancels are
                // ignored.
                IncVideoUtils.incVideoScan(mLive.getId(), "forward_num");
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
     * Every configuration change, rotation included, sets the fullscreen flag; outFull clears it
     * when the normal layout comes back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void onPortraitChanged() {
        if (mCurVideoView == null) {
            return;
        }
        mFullScreenContainer.setVisibility(View.GONE);
        mFullScreenGroup.removeAllViews();
        mContentContainer.setVisibility(View.VISIBLE);
    }

    private void onLandscapeChanged() {
        if (mCurVideoView == null) {
            return;
        }
        ViewGroup oldContainer = (ViewGroup) mCurVideoView.getParent();
        if (oldContainer == null) {
            return;
        }
        oldContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        mCurViewHolder = oldContainer;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mFullScreenGroup.addView(mCurVideoView, params);
        mFullScreenContainer.setVisibility(View.VISIBLE);

        mCurVideoView.setDisplayAspectRatio(2);
    }

    /**
     * Leaves full-portrait mode: requests portrait, stops rotation tracking, restores the light
     * input style and moves mVideoTextureView from whichever group holds it back into the header
     * group.
     */
    private void outFull() {
        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        orientationListener.disable();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        topBarView.setBackgroundColor(Color.WHITE);
        etInput.setBackgroundResource(R.drawable.im_bg_edittext_chat_input);
        sendCommentIb.setImageResource(R.mipmap.icon_comment_send);

        mFullPortraitContainer.setVisibility(View.GONE);
        mFullPortraitGroup.removeAllViews();
        mContentContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        if (mHeaderVideoGroup != null) {
            // The view is detached from its current parent first, because addView throws when the
            // view already has a parent.
            ViewParent parent = mVideoTextureView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(mVideoTextureView);
            }
            mHeaderVideoGroup.addView(mVideoTextureView, params);

        }
        // The panel is hidden 200 ms later, after the layout switch above.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKb.hideKb();
            }
        }, 200);
    }

    /**
     * Enters full-portrait mode: starts rotation tracking, hides the keyboard panel, switches to
     * the dark full-screen style and moves the video into mFullPortraitGroup.
     */
    private void inFull() {
        orientationListener.enable();

        mKb.hideKb();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        topBarView.setBackgroundColor(Color.BLACK);
        etInput.setBackgroundResource(R.drawable.im_bg_edittext_chat_full_input);
        sendCommentIb.setImageResource(R.mipmap.icon_comment_full_send);

        mCurVideoView = mVideoTextureView;

        // Replays get the full-screen controller, which shows itself again whenever it hides; live
        // streams hide it.
        if (!mIsLive) {
            mCurVideoView.setMediaController(mMediaControllerFull);
            mMediaControllerFull.show();
            mMediaControllerFull.setOnHiddenListener(new MediaController.OnHiddenListener() {
                @Override
                public void onHidden() {
                    mMediaControllerFull.show();
                }
            });
        } else {
            mMediaControllerFull.setVisibility(View.GONE);
        }

        ViewGroup oldContainer = (ViewGroup) mCurVideoView.getParent();
        // removeAllViews clears every child of the old parent, not only the video, and outFull
        // puts only the video back.
        oldContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mFullPortraitGroup.addView(mCurVideoView, params);
        mFullPortraitContainer.setVisibility(View.VISIBLE);

        mCurVideoView.setDisplayAspectRatio(1);
    }

    /**
     * The keyboard panel handles back first; only if it does not consume it does a visible
     * full-screen layer get a portrait request, full-portrait mode get outFull, and otherwise the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (!mKb.onBackPressed()) {
            if (mFullScreenContainer.getVisibility() == View.VISIBLE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            if (mFullPortraitContainer.getVisibility() == View.VISIBLE) {
                outFull();
                return;
            }
            exit();
        }
    }


    /**
     * Toggles the favourite. The request carries this class name and a Star JSON with mLiveId, the
     * shape onCreate reads back from paramStr. A returned star with a non-zero starId means saved;
     * anything else, a null star included, means removed.
     */
    private void starLive() {
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) {
            return;
        }
        Star star = new Star();
        star.liveId = mLiveId;

        Disposable subscribe = Api.getInstance().service.starLive(mLiveId, tmUser.getMember_id(), 1, "com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity", JsonUtils.toJson(star))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveStarResult>() {
                    @Override
                    public void accept(LiveStarResult result) {
                        String msg;
                        if (result.star != null && result.star.starId != 0) {
                            msg = "收藏成功";
                            mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect_pressed);
                            mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect_pressed);
                        } else {
                            msg = "取消收藏成功";
                            mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect);
                            mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect);
                        }
                        ToastUtil.showToast(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtil.showToast("网络异常");
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Toggles the like for mLiveId: a returned like with a non-zero likeId means liked, otherwise
     * unliked. Both count labels take the returned count, or 0 when the like object is null.
     */
    private void likeLive() {
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) {
            return;
        }
        Disposable subscribe = Api.getInstance().service.likeLive(mLiveId, tmUser.getMember_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveLikeResult>() {
                    @Override
                    public void accept(LiveLikeResult result) {
                        String msg;
                        if (result.like != null && result.like.likeId != 0) {
                            msg = "点赞成功";
                            praise_count_ib.setImageResource(R.mipmap.ic_live_play_right_praise_selected);
                            full_portrait_praise_count_iv.setImageResource(R.mipmap.ic_live_play_praise_selected);
                        } else {
                            msg = "取消点赞成功";
                            praise_count_ib.setImageResource(R.mipmap.ic_live_play_right_praise);
                            full_portrait_praise_count_iv.setImageResource(R.mipmap.ic_live_play_right_praise);
                        }
                        ToastUtil.showToast(msg);

                        int count = result.like == null ? 0 : result.like.count;
                        praise_count_tv.setText("" + count);
                        full_portrait_praise_count_tv.setText("" + count);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtil.showToast("网络异常");
                    }
                });
        disposables.add(subscribe);
    }

}
