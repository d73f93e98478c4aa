/*
 * Extends the JZ standard player with its own layout, which adds a play/pause button mirroring the
 * base start button, a view-count and duration row, and a star checkbox that notifies a
 * ShareStarDanmuListener. It also adds a danmaku overlay fed from a list of strings, link sharing
 * and screenshot sharing. Each state and UI hook re-shows the back button when setEnableBack(true)
 * was called, and play, pause, preparing and normal states are reported to an optional
 * OnPlayStateCallback. Going fullscreen builds a second instance of the same runtime class by
 * reflection and hands it the video item, danmaku texts, listener and danmaku position, moving
 * danmaku drawing to it. initDanmaku must run before addDanmaku, since it creates the danmaku
 * context.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ingxin.emoticions.xlh.XlhResolverFactory;
import cn.ingxin.emoticons.def.DefResolverFactory;
import cn.ingxin.emoticons.emoticons.XEmoticon;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.BitmapUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * description：<p>
 * 1、自定义布局文件<p>
 * 2、返回键的显隐控制<p>
 * 3、CheckBox点赞<p>
 * 4、统计播放量<p>
 * 5、弹幕<p>
 * 6、分享<p>
 * 7、截屏分享<p>
 */

public class MyJzplayer extends JZVideoPlayerStandard {
    /**
     * Row holding the view count and duration; its visibility comes from mIsHideCountTime in init
     * and onStateNormal, and from the screen mode in setUp.
     */
    private LinearLayout llCountTime;
    private TextView tvCount;
    private TextView tvTimeLong;
    /**
     * Set through hideTimeCount; when true the count row is hidden in the normal and playing
     * states.
     */
    private boolean mIsHideCountTime = false;
    public CheckBox cbStar;
    public DanmakuView dmView;
    public CheckBox cbDM;
    public ImageView ivShare;
    public ImageView ivScreenshot;
    public ImageView startIb;
    /**
     * Set through setEnableBack; each state hook below reads it and re-shows the back button after
     * the base class has set its visibility.
     */
    private boolean needBack;
    /**
     * Danmaku clock time saved when the danmaku checkbox hides them and passed to
     * showAndResumeDrawTask when it shows them again; copied to the fullscreen player.
     */
    public long pauseLocation = 0;
    /* 弹幕部分
     *******************************************************************/
    private DanmakuContext danmakuContext;
    //表情解析类，用于解析弹幕内的转化字符为表情
    private XEmoticon xEmoticon = new XEmoticon.Builder().addResolverFactory(XlhResolverFactory.create()).addResolverFactory(DefResolverFactory.create()).build();
    /**
     * Danmaku texts added once the danmaku view is prepared; null means none are added.
     */
    private List<String> listDanmu;
    public boolean showDanmaku = true;

    /**
     * Current video item: it decides the star state in onStateNormal, gates the star and share
     * clicks, and supplies the share title, thumbnail, URL and id.
     */
    private VideoItem mParam;

    /**
     * Counts longer than four digits are shown in units of ten thousand (万) with one decimal,
     * truncated rather than rounded: "123456" gives "12.3万次", "12999" gives "1.2万次", and "9999"
     * gives "9999次". The duration string is shown as given.
     */
    public void setTimeCount(String countTime, String timeLong) {
        countTime = countTime.length() > 4 ? countTime.substring(0, countTime.length() - 4) + "." + countTime.substring(countTime.length() - 4, countTime.length() - 3) + "万次" : countTime + "次";
        tvCount.setText(countTime);
        tvTimeLong.setText(timeLong);
    }

    /**
     * Codes passed to onPlayState: STATE_PLAY from onStatePlaying, STATE_PAUSE from onStatePause,
     * STATE_PREPARING from changeUiToPreparing and STATE_NORMAL from onStateNormal.
     */
    public interface OnPlayStateCallback {
        //播放状态定义：
        int STATE_PLAY = 1;
        int STATE_PAUSE = 2;
        int STATE_PREPARING = 3;
        int STATE_NORMAL = 4;

        void onPlayState(int state);
    }

    /**
     * 设置是否显示返回按钮
     */
    public void setEnableBack(boolean needBack) {
        this.needBack = needBack;

    }

    public MyJzplayer(Context context) {
        super(context);
        // mContext is used for sharing, saving screenshots, parsing danmaku emoticons and
        // finishing the activity on back; the back button closes the screen only when it is an
        // Activity.
        mContext = context;

    }

    public MyJzplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void init(Context context) {
        // Binds the custom controls from layout_my_jz_standard and routes their clicks to onClick.
        // needBack and mIsHideCountTime are read here, so they shape the initial layout only if
        // set before init runs; the state hooks re-apply them later either way.
        super.init(context);
        startIb = (ImageView) findViewById(R.id.controller_stop_play);
        startIb.setOnClickListener(this);


        llCountTime = (LinearLayout) findViewById(R.id.ll_counts_time);
        tvCount = (TextView) findViewById(R.id.tv_counts);
        tvTimeLong = (TextView) findViewById(R.id.tv_time_long);
        cbStar = (CheckBox) findViewById(R.id.cb_star);
        cbStar.setOnClickListener(this);
        videoCurrentTime.setVisibility(GONE);


        dmView = (DanmakuView) findViewById(R.id.dm_view);
        cbDM = (CheckBox) findViewById(R.id.cb_danmu);
        cbDM.setOnClickListener(this);

        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivScreenshot = (ImageView) findViewById(R.id.full_portrait_cut_ib);
        ivScreenshot.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        if (!mIsHideCountTime) {
            llCountTime.setVisibility(VISIBLE);
        } else {
            llCountTime.setVisibility(GONE);
        }
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_my_jz_standard;
    }


    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        // Runs after the base setup so these visibilities win. Fullscreen shows share, screenshot
        // and the danmaku toggle and makes the count row INVISIBLE, keeping its space; any other
        // screen removes those three and shows the count row.
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            ivShare.setVisibility(VISIBLE);
            ivScreenshot.setVisibility(VISIBLE);
            cbDM.setVisibility(VISIBLE);
            llCountTime.setVisibility(INVISIBLE);
        } else {
            ivShare.setVisibility(GONE);
            cbDM.setVisibility(GONE);
            ivScreenshot.setVisibility(GONE);
            llCountTime.setVisibility(VISIBLE);
        }

    }

    @Override
    public void updateStartImage() {
        // Keeps startButton and the custom startIb in step: pause icons while playing, both hidden
        // on error, replay icons plus the replay text on completion. In any other state only the
        // icons change to play, and visibility stays as earlier states left it.
        if (currentState == CURRENT_STATE_PLAYING) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_pause_selector);
            startIb.setVisibility(View.VISIBLE);
            startIb.setImageResource(R.mipmap.player_stop);
            replayTextView.setVisibility(View.INVISIBLE);
        } else if (currentState == CURRENT_STATE_ERROR) {
            startButton.setVisibility(View.INVISIBLE);
            startIb.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.INVISIBLE);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_replay_selector);
            startIb.setVisibility(View.VISIBLE);
            startIb.setImageResource(R.mipmap.play_player);
            replayTextView.setVisibility(View.VISIBLE);
        } else {
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_play_selector);
            startIb.setImageResource(R.mipmap.play_player);
            replayTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // This only hides the row; it is shown again only by init, setUp or onStateNormal.
        if (mIsHideCountTime) {
            llCountTime.setVisibility(View.GONE);
        }
        if (playStateCallback != null) {
            playStateCallback.onPlayState(OnPlayStateCallback.STATE_PLAY);
        }
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (playStateCallback != null) {
            playStateCallback.onPlayState(OnPlayStateCallback.STATE_PAUSE);
        }
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }

    }

    /**
     * 视频回到初始状态时的界面与状态通知
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (!mIsHideCountTime) {
            llCountTime.setVisibility(VISIBLE);
        } else {
            llCountTime.setVisibility(View.GONE);
        }
        if (playStateCallback != null) {
            playStateCallback.onPlayState(OnPlayStateCallback.STATE_NORMAL);
        }
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
        // Resets the star checkbox from the item, discarding any local toggle: checked when
        // star_id is non-zero, unchecked when there is no item or star_id is 0.
        if (mParam == null || mParam.getStar_id() == 0) {
            setStarCheck(false);
        } else {
            setStarCheck(true);
        }

    }


    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
        if (playStateCallback != null) {
            playStateCallback.onPlayState(OnPlayStateCallback.STATE_PREPARING);
        }
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }


    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }

    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (needBack) {
            backButton.setVisibility(VISIBLE);
        }
    }


    @Override
    public void startWindowFullscreen() {
        // Replaces the base fullscreen switch so the fullscreen view is a MyJzplayer, or a
        // subclass, carrying this player's extra state.
        Log.i(TAG, "startWindowFullscreen  [" + this.hashCode() + "] ");
        hideSupportActionBar(getContext());
        // Any earlier fullscreen view with the shared id is removed from the activity content, so
        // only one fullscreen player exists.
        ViewGroup vg = (ViewGroup) JZUtils.scanForActivity(getContext()).findViewById(android.R.id.content);
        final View old = vg.findViewById(cn.jzvd.R.id.jz_fullscreen_id);
        if (old != null) {
            vg.removeView(old);
        }
        // The shared texture view is detached here so the new player can attach it with
        // addTextureView.
        textureViewContainer.removeView(JZMediaManager.textureView);
        try {
            // Uses getClass(), so a subclass gets a fullscreen copy of its own type. That class
            // needs a public constructor taking only a Context; otherwise getConstructor throws
            // and the catch below ends the switch.
            Constructor<MyJzplayer> constructor = (Constructor<MyJzplayer>) MyJzplayer.this.getClass().getConstructor(Context.class);
            MyJzplayer jzVideoPlayer = constructor.newInstance(getContext());
            jzVideoPlayer.setId(cn.jzvd.R.id.jz_fullscreen_id);
            // Hands over the item, danmaku texts, listener and danmaku position, releasing this
            // player's danmaku view and preparing the new one's.
            initDataAgain(jzVideoPlayer);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(jzVideoPlayer, lp);
            jzVideoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // setUp with SCREEN_WINDOW_FULLSCREEN shows share, screenshot and the danmaku toggle
            // on the copy; the state is copied next so its controls match playback.
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex,
                    SCREEN_WINDOW_FULLSCREEN, objects);
            jzVideoPlayer.setState(currentState);
            jzVideoPlayer.addTextureView();
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
            // The inline player drops back to the normal state, which also re-syncs its star check
            // and reports STATE_NORMAL to the callback.
            onStateNormal();
            jzVideoPlayer.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzVideoPlayer.startProgressTimer();
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View v) {
        // The base onClick runs first for every click, so ids it handles get its behaviour before
        // the branches below.
        super.onClick(v);
        int i = v.getId();
        Log.i(TAG, "onClick");
        if (i == R.id.controller_stop_play) {
            Log.i(TAG, "onClick start [" + this.hashCode() + "] ");
            // Repeats the base start-button logic for startIb: a missing source shows a toast and
            // stops.
            if (dataSourceObjects == null || JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex) == null) {
                Toast.makeText(getContext(), getResources().getString(cn.jzvd.R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == CURRENT_STATE_NORMAL) {
                // A source not starting with "file" or "/" counts as remote. On a non-Wi-Fi
                // connection, while WIFI_TIP_DIALOG_SHOWED is false, the Wi-Fi dialog is shown
                // instead of starting.
                if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                        !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                        !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(JZUserAction.ON_CLICK_START_ICON);
            } else if (currentState == CURRENT_STATE_PLAYING) {
                onEvent(JZUserAction.ON_CLICK_PAUSE);
                Log.d(TAG, "pauseVideo [" + this.hashCode() + "] ");
                JZMediaManager.pause();
                onStatePause();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                onEvent(JZUserAction.ON_CLICK_RESUME);
                JZMediaManager.start();
                onStatePlaying();
            } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                // Completion restarts through startVideo; clicks in the preparing or error state
                // match no branch and do nothing here.
                onEvent(JZUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
            }
        } else if (i == R.id.cb_star) {
            // The CheckBox toggles itself on click. This branch only notifies the listener, and
            // only when an item and a listener are set; onStateNormal later resets the check from
            // star_id.
            if (mParam != null && listener != null) {
                Log.e("cb_star", "star");
                listener.onStar();
            }

        } else if (i == R.id.iv_share) {
            // Only items with is_reprint equal to 1 can be shared; anything else, including a null
            // item, gets the cannot-share toast.
            if (mParam != null && mParam.getIs_reprint() == 1) {
                TMLinkShare myShareBean = new TMLinkShare();
                myShareBean.setDescription(" " + mParam.getVideo_title());
                myShareBean.setThumb(mParam.getThumbnail());
                myShareBean.setTitle(" " + mParam.getVideo_title());
                myShareBean.setUrl(mParam.getShare_url());
                TMShareUtil.getInstance(mContext).shareLink(myShareBean, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // A completed share reports forward_num for the item's id; errors and
                        // cancellations do nothing.
                        IncVideoUtils.incVideoScan(mParam.getId(), "forward_num");

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            } else {
                ToastUtil.showToast("此视频不可分享");
            }

        } else if (i == R.id.cb_danmu) {
            Log.e("danmu", "danmu");
            // The checkbox drives danmaku visibility and showDanmaku mirrors it. Hiding the
            // danmaku also stores their current time in pauseLocation, where showing resumes them.
            if (cbDM.isChecked()) {
                if (!dmView.isShown()) {
                    dmView.showAndResumeDrawTask(pauseLocation);
                }
                showDanmaku = true;
            } else {
                if (dmView.isShown()) {
                    pauseLocation = dmView.getCurrentTime();
                    dmView.hideAndPauseDrawTask();
                }
                showDanmaku = false;
            }

        } else if (i == R.id.back) {
            // When backPress returns true nothing further happens. Otherwise the Activity is
            // finished, but never while this player is fullscreen.
            if (backPress()) {
                return;
            }
            if (mContext instanceof Activity && currentScreen != SCREEN_WINDOW_FULLSCREEN) {
                ((Activity) mContext).finish();
            }
            return;
        } else if (i == R.id.full_portrait_cut_ib) {
            // Grabs the current frame of the shared texture view; sharePic ignores a null bitmap.
            sharePic(JZMediaManager.textureView.getBitmap());
        }
    }

    private void sharePic(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return;
        }
        // Saves the frame as the current milliseconds plus ".jpg" under Pictures/Screenshots on
        // external storage and shares that path; when saveBitmap returns null, nothing is shared
        // and no toast appears.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileUrl = sdcardPath + "/Pictures/Screenshots";
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = BitmapUtils.saveBitmap(mContext, fileUrl, fileName, srcBitmap);
        if (filePath != null) {
            //图片分享
            TMPictureShare myShareBean = new TMPictureShare();
            myShareBean.setContent(filePath);
            TMShareUtil.getInstance(mContext).shareImagePath(myShareBean);
            ToastUtil.showToast("截屏成功，请分享");
        }
    }

    /**
     * 是否隐藏时间和次数
     */
    public void hideTimeCount(boolean mIsHideCountTime) {
        this.mIsHideCountTime = mIsHideCountTime;
    }

    public void setCbStarVisible(boolean isVisible) {
        if (isVisible) {
            cbStar.setVisibility(VISIBLE);
        } else {
            cbStar.setVisibility(GONE);
        }
    }

    public void setStarCheck(boolean isChecked) {
        cbStar.setChecked(isChecked);
    }

    private ShareStarDanmuListener listener;

    public void setListener(ShareStarDanmuListener listener) {
        this.listener = listener;
    }

    private OnPlayStateCallback playStateCallback;

    public void setOnPlayStateCallback(OnPlayStateCallback playStateCallback) {
        this.playStateCallback = playStateCallback;
    }


    public void setParam(VideoItem param) {
        this.mParam = param;
    }

    public void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Scrolling danmaku are capped at five lines, and overlap prevention is turned on for the
        // scrolling and top-fixed types.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        danmakuContext = DanmakuContext.create();
        // Stroke style with width 3, no merging of duplicates, scroll speed and text scale 1.2,
        // and margin 5; the spanned stuffer lets the emoticon images from XEmoticon draw inside
        // the text.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(5);
        dmView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void prepared() {
                // Once prepared, the view starts and at once hides and pauses, so danmaku stay
                // invisible until the danmaku checkbox shows them; the queued texts are then
                // added.
                dmView.start();
                dmView.hideAndPauseDrawTask();
                generateSomeDanmaku(listDanmu);
            }
        });
        // The parser yields an empty collection, so every danmaku comes from addDanmaku.
        dmView.prepare(parser, danmakuContext);
        dmView.showFPS(false);
        dmView.enableDanmakuDrawingCache(true);

    }

    /**
     * 在子线程中把列表里的弹幕依次加入弹幕View
     *
     * @param listDanmu 弹幕内容列表
     */
    private void generateSomeDanmaku(final List<String> listDanmu) {
        // A null list adds nothing; otherwise the list is read on a new thread as it is, without a
        // copy.
        if (listDanmu == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listDanmu.size(); i++) {
                    // 每条弹幕的时间依次错开1500毫秒
                    Log.e("danmu", "danmu来啦来了");
                    // Times are spaced 1500 ms apart from the view clock, which is read at each
                    // step: with the clock at 10000, three texts get about 10000, 11500 and 13000.
                    addDanmaku(
                            listDanmu.get(i),
                            dmView.getCurrentTime() + i * 1500
                    );
                }
            }
        }).start();

    }

    public int sp2px(float spValue) {
        // Adds 0.5 before the int cast to round: with scaledDensity 2.625, 20 sp is 52.5, which
        // becomes 53.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public void addDanmaku(String content, Long currTime) {
        // Needs initDanmaku first for danmakuContext. Each danmaku scrolls right to left in white
        // 20 sp text with padding 5; a null time places it at the view's current time.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.padding = 5;
        danmaku.textSize = sp2px(20);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0;
        if (currTime == null) {
            danmaku.setTime(dmView.getCurrentTime());
        } else {
            danmaku.setTime(currTime);
        }
        // Emoticon codes in the text become images sized to the font height, so they line up with
        // the text.
        danmaku.text = xEmoticon.parserContent(mContext, content, getFontHeight(danmaku.textSize));
        dmView.addDanmaku(danmaku);
    }


    private static int getFontHeight(float fontSize) {
        // Height from the top to the bottom of the font metrics, rounded up: a span of 52.3 px
        // gives 53.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要：清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
            if (danmaku.text instanceof Spannable) {
            }
        }
    };

    public void releaseDanmaku() {
        // Afterwards dmView is null, so the danmaku checkbox click, addDanmaku, initDanmaku and a
        // fullscreen switch must not run on this player.
        dmView.release();
        dmView = null;
    }

    public void setListDanmu(List<String> listDanmu) {
        this.listDanmu = listDanmu;
    }

    private Context mContext;

    /**
     * 把当前播放器的数据交给新的播放器，并重新初始化弹幕
     */
    private void initDataAgain(MyJzplayer jzVideoPlayer) {
        jzVideoPlayer.setParam(mParam);
        jzVideoPlayer.setListDanmu(listDanmu);
        jzVideoPlayer.setListener(listener);
        // This player's danmaku view is released but stays referenced. The new player then
        // prepares its own, and its prepared callback adds the same listDanmu again.
        dmView.release();
        jzVideoPlayer.initDanmaku();
        // Copied so that re-showing danmaku on the copy resumes from where this player hid them.
        jzVideoPlayer.pauseLocation = pauseLocation;

    }

    /**
     * onStar is called from the star checkbox click when an item is set.
     */
    public interface ShareStarDanmuListener {
        public void onStar();

        public void onDanmu();
    }
}
