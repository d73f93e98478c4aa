/*
 * Hosts a web page in a Tencent X5 WebView and lets the page's script drive native playback
 * through the "tmObj" bridge: live video plays in a PLVideoView overlay, and audio plays in a
 * single reusable MediaPlayer. The activity acts as the video view's media controller itself.
 * mHandler runs both the once-a-second progress refresh (SHOW_PROGRESS) and the delayed hiding of
 * the controller bar (FADE_OUT), and the seek bar listener adds and removes those messages. Intent
 * extras supply the page URL and the data used for sharing. A one-shot location lookup fills
 * mAddress, which is attached to every analytics event. Lifecycle callbacks pause, resume and tear
 * down the web view, the video and the audio player together.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelbelio.news.mobile.base.util.LocationUtil;
import com.pelbelio.news.mobile.base.util.ShareUtil;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements IMediaController so the video view reports to this activity, which draws its own
 * controller bar (controllerLl) instead of using a separate controller widget.
 */
public class SecondWebActivity extends TMActivity implements View.OnClickListener, PLOnPreparedListener, PLOnInfoListener, PLOnCompletionListener, PLOnVideoSizeChangedListener, PLOnErrorListener, IMediaController {

    private WebView mWebView;
    private String url;
    private AudioManager mAM;
    private String videoPath;

    private String audioPath;

    /**
     * When true, dragging the seek bar seeks while the thumb moves, debounced by
     * SEEK_TO_POST_DELAY_MILLIS, and music-stream audio is muted during the drag. When false, one
     * seek happens on release.
     */
    private boolean mInstantSeeking = true;
    /**
     * Filled asynchronously by the location callback in onCreate and null until then; it is put
     * into each analytics map.
     */
    public String mAddress;
    /**
     * One player is reused for every bridge audio request: reset and re-prepared when the path
     * changes, and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private ImageView play;
    private FrameLayout videoFl;
    private LinearLayout controllerLl;
    private PLVideoView mVideoView;
    private SeekBar mProgress;
    /**
     * Last duration in ms seen by setProgress. The seek bar listener uses it to turn its 0–1000
     * progress into a time.
     */
    private long mDuration;
    private boolean mDragging;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private TextView mDurationTv;
    private TextView mCurrPosition;
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    /**
     * Default delay in ms before FADE_OUT hides the controller bar after show().
     */
    private static int sDefaultTimeout = 3000;
    private TextView titleTv;
    private String title;
    private String thumb;
    private String description;
    /**
     * -1 when the intent has no "id" extra, and share analytics are then skipped.
     */
    private int itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_web_layout);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        titleTv = (TextView) findViewById(R.id.title_tv);
        mWebView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        videoFl = (FrameLayout) findViewById(R.id.video_fl);
        play = (ImageView) findViewById(R.id.play_iv);
        findViewById(R.id.play_btn).setOnClickListener(this);
        findViewById(R.id.full_screen).setOnClickListener(this);
        findViewById(R.id.close_video).setOnClickListener(this);
        mProgress = (SeekBar) findViewById(R.id.media_progress);
        controllerLl = (LinearLayout) findViewById(R.id.controller_ll);
        SeekBar.OnSeekBarChangeListener seekBarListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                        if (!fromuser) {
                            // We're not interested in programmatically generated changes to
                            // the progress bar's position.
                            return;
                        }
                        // Progress is on a 0–1000 scale, e.g. mDuration 120000 ms and progress 250
                        // give 30000 ms, shown as "00:30".
                        long newposition = (mDuration * progress) / 1000L;
                        String time = generateTime(newposition);
                        if (mInstantSeeking) {
                            // Cancelling the previous pending seek means only the last position
                            // within 200 ms of dragging is actually sought to.
                            mHandler.removeCallbacks(mLastSeekBarRunnable);
                            mLastSeekBarRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mVideoView.seekTo(newposition);
                                }

                            };
                            mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
                        }
                        if (mCurrPosition != null)
                            mCurrPosition.setText(time);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                        mDragging = true;
                        // By removing these pending progress messages we make sure
                        // that a) we won't update the progress while the user adjusts
                        // the seekbar and b) once the user is done dragging the thumb
                        // we will post one of these messages to the queue again and
                        // this ensures that there will be exactly one message queued up.
                        mHandler.removeMessages(SHOW_PROGRESS);

                        // Note that we don't pause the player here (mDragging is true).
                        // This allows the user to drag the progress bar to the right place
                        // on the slider and resume the playback from there.
                        show(3600000);
                        if (mInstantSeeking)
                            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // Without instant seeking, this is the only seek, made once from the final
                        // thumb position.
                        if (!mInstantSeeking)
                            mVideoView.seekTo((mDuration * bar.getProgress()) / 1000L);
                        show(sDefaultTimeout);

                        // Ensure that progress is properly updated in the future.
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        mDragging = false;

                        // Restarts the progress loop after a second, once mDragging is false, so
                        // handleMessage reschedules itself again.
                        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    }

                };
        mProgress.setOnSeekBarChangeListener(seekBarListener);
        mCurrPosition = (TextView) findViewById(R.id.time_total);
        mDurationTv = (TextView) findViewById(R.id.video_total);
        mVideoView = (PLVideoView) findViewById(R.id.PLVideoView);

        // The activity is its own controller, so the video view's show/hide calls land on
        // show(int) and hide() below.
        mVideoView.setMediaController(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnVideoSizeChangedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_FIT_PARENT);
        mVideoView.setOnClickListener(this);

        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts only after the asynchronous prepare started in nativePlayAudio
        // completes.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        initSetting();
        // Set after initSetting(), so this client replaces the empty one installed there. It fills
        // title from the page only when the intent gave none, for use when sharing.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String mtitle = webView.getTitle();
                if (!TextUtils.isEmpty(mtitle) && TextUtils.isEmpty(title))
                    title = mtitle;
            }
        });
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        description = getIntent().getStringExtra("description");
        // Extras are read before loadUrl; a null url extra would be passed straight to loadUrl.
        itemId = getIntent().getIntExtra("id", -1);
        mWebView.loadUrl(url);
        initFullScreen();
        final LocationUtil locationUtil = LocationUtil.getInstance(this);
        // The listener stops location after the first address, so mAddress is set at most once per
        // lookup.
        locationUtil.setLocationListener(new LocationUtil.LocationListener() {
            @Override
            public void getAddress(String address) {
                mAddress = address;
                locationUtil.stopLocation();
            }
        });
        locationUtil.startLocation();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // One handler serves two loops. FADE_OUT hides the bar. SHOW_PROGRESS refreshes it and
        // reposts itself only while playing and not dragging, so pausing or dragging ends the loop
        // until show() or onStopTrackingTouch posts it again.
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    if (mVideoView.isPlaying() == false) {
                        return;
                    }
                    // return current timestamp in ms
                    pos = setProgress();
                    if (pos == -1) {
                        return;
                    }
                    if (!mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to the next whole second, e.g. pos 12340 ms waits
                        // 1000 - 340 = 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the current position in ms, or 0 when there is no video view or a drag is in
     * progress, leaving the bar untouched so it doesn't fight the user's thumb.
     */
    private long setProgress() {
        if (mVideoView == null) {
            return 0;
        }
        long position = 0;
        if (mDragging) {
            return 0;
        }
        // Position comes from the stream's RTMP video timestamp rather than a playback clock.
        position = mVideoView.getRtmpVideoTimestamp();
        long duration = mVideoView.getDuration();

        if (mProgress != null) {
            if (duration > 0) {
                // Scales to 0–1000, e.g. 45000 of 180000 ms gives 250. A zero or negative duration
                // (such as a live stream with no known length) pins the bar to 0.
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            } else {
                mProgress.setProgress(0);
            }
            int percent = mVideoView.getBufferPercentage();
            // Buffer percent is multiplied by 10 to match the 0–1000 scale, e.g. 45% gives 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        mDuration = duration;
        if (mDurationTv != null)
            if (mDuration != 0)
                mDurationTv.setText((generateTime(mDuration)));
        if (mCurrPosition != null)
            mCurrPosition.setText((generateTime(position)));
        return position;
    }

    /**
     * Formats ms as mm:ss, or as hh:mm:ss once an hour is reached, e.g. 65000 gives "01:05" and
     * 3725000 gives "01:02:05". Locale.US keeps the digits ASCII.
     */
    private static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The icon shows the action the button would take: pause while playing, play otherwise.
     */
    private void updatePausePlay() {
        if (mVideoView.isPlaying()) {
            play.setImageResource(R.mipmap.btn_pause_gray);
        } else {
            play.setImageResource(R.mipmap.btn_play_gray);
        }
    }

    private void doPauseResume() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
        updatePausePlay();
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean isShowing() {
        // Always reports hidden, whatever controllerLl's actual visibility.
        return false;
    }

    @Override
    public void hide() {
        // Removing SHOW_PROGRESS stops the refresh loop while the bar is hidden.
        mHandler.removeMessages(SHOW_PROGRESS);
        controllerLl.setVisibility(View.GONE);
    }

    public void show() {
        show(sDefaultTimeout);
    }

    @Override
    public void show(int timeout) {
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        controllerLl.setVisibility(View.VISIBLE);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    @Override

    public boolean onError(int what) {
        return false;
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onCompletion() {
        updatePausePlay();
        mCurrPosition.setText(generateTime(0));
    }

    @Override
    public void onPrepared(int preparedTime) {
        // Starts the progress loop one second after the video is ready.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }


    /**
     * Resets the audio player only if a bridge audio request ever set audioPath. audioPath itself
     * stays set.
     */
    public void audioStop() {
        if (audioPath != null) {
            // 重置播放器
            mMediaPlayer.reset();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSetting() {
        // Enables script, DOM storage, a database and an app cache under the app's files
        // directory, while blocking file URLs from reaching other file or remote origins.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);//设置可以访问数据库
        webSettings.setPluginState(WebSettings.PluginState.ON);// 能够使用插件
        webSettings.setTextZoom(100);//设置默认字体大小 ,WebView为100
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
// 设置数据库路径
        webSettings.setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
// 设置应用缓存最大值
        webSettings.setAppCacheMaxSize(1024 * 1024 * 32);
// 设置应用缓存路径
        webSettings.setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
// 开启应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); // 设定支持viewport.
        webSettings.setLoadWithOverviewMode(true); // 缩放到屏幕的大小.
        webSettings.setSupportZoom(true);
        // Alpha 1 of 255 makes the background almost fully transparent.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setWebViewClient(new WebViewClient() {


        });
        mWebView.setWebChromeClient(new WebChromeClient() {

        });
        // Exposes this activity's @JavascriptInterface methods to page script as window.tmObj.
        mWebView.addJavascriptInterface(this, "tmObj");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the original url on return from another activity, adding the logged-in user's id
        // so the page can reflect a login done there. The separator depends on whether url already
        // has a query: a url with "?" and user 7 gets "&user_id=7", one without gets "?user_id=7".
        // No id is added when user_id is 0 or less.
        if (!TextUtils.isEmpty(url)) {
            int user_id = BaseKit.getUser_id();
            String param = "";
            if (user_id > 0) {
                param = (url.contains("?") ? "&" : "?") + "user_id=" + user_id;
            }
            mWebView.loadUrl(url + param);
        }
    }

    @JavascriptInterface
    public void goToLogin() {
        // Starts the login screen through an implicit action built from the package name.
        String action = getPackageName() + ".usercenter.login";
        startActivity(new Intent(action));
    }

    /**
     * Lets only the first nativePlayVideo call start a video. Closing the video overlay sets it
     * back to true.
     */
    private boolean first = true;

    @JavascriptInterface
    public void nativePlayVideo(final String path, final String title) {

        // Posted to mHandler so the view changes and player calls run on the main thread, not the
        // bridge's calling thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    // A null path leaves first as true, so a later call can still start a video.
                    if (path != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("链接", path);
                        map.put("标题", title);
                        map.put("组件", "直播");
                        map.put("城市", mAddress);
                        MobclickAgent.onEvent(SecondWebActivity.this, "play_video", map);
                        videoPath = path;
                        videoFl.setVisibility(View.VISIBLE);
                        // Brings the overlay above the web view so the video covers the page.
                        videoFl.bringToFront();
                        mVideoView.setVideoPath(path);
                        mVideoView.start();
                        first = false;
                    }
                }
            }
        });
    }

    /**
     * Runs directly on the bridge's calling thread. A new path, or the first request, logs an
     * analytics event and starts an asynchronous prepare. The same path again only resumes if
     * paused, and logs nothing.
     */
    @JavascriptInterface
    public void nativePlayAudio(final String path, final String title) {
        HashMap<String, String> map = new HashMap<>();
        map.put("链接", path);
        map.put("标题", title);
        map.put("组件", "直播");
        map.put("城市", mAddress);
        try {
            if (audioPath == null) {
                MobclickAgent.onEvent(SecondWebActivity.this, "play_audio", map);
                audioPath = path;
                mMediaPlayer.setDataSource(audioPath);
                mMediaPlayer.prepareAsync();
            } else {
                if (audioPath.equals(path)) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                } else {
                    MobclickAgent.onEvent(SecondWebActivity.this, "play_audio", map);
                    // reset() is required before setDataSource can be called again on a player
                    // that already has a source.
                    mMediaPlayer.reset();
                    audioPath = path;
                    mMediaPlayer.setDataSource(audioPath);
                    mMediaPlayer.prepareAsync();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @JavascriptInterface
    public void nativeStopAudio() {
        // Pauses rather than resets, so a later nativePlayAudio with the same path resumes from
        // the same position.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the page's own script to stop its audio before the activity leaves.
        mWebView.loadUrl("javascript:closeAudio()");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            mWebView.loadUrl("javascript:closeAudio()");
            finish();
        } else if (id == R.id.share_btn) {
            TMLinkShare tmLinkShare = new TMLinkShare();
            // Null extras become empty strings, and a missing title gets a default share title.
            tmLinkShare.setDescription(description == null ? "" : description);
            tmLinkShare.setThumb(thumb == null ? "" : thumb);
            tmLinkShare.setTitle(title == null ? "电视广播" : title);
            tmLinkShare.setUrl(url);
            ShareUtil shareUtil = ShareUtil.getInstance(SecondWebActivity.this);
            shareUtil.setOnekeyShareCallBack(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ToastUtil.showToast("分享成功");
                    // Share analytics are sent only when the intent supplied an item id.
                    if (itemId != -1){
                        HashMap<String,String> map = new HashMap<>();
                        map.put("ID",itemId+"");
                        map.put("链接",url);
                        map.put("标题",title);
                        map.put("组件","直播");
                        map.put("城市",mAddress);
                        MobclickAgent.onEvent(SecondWebActivity.this,"share",map);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtil.showToast("分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtil.showToast("分享已取消");
                }
            });
            shareUtil.shareLink(tmLinkShare);
        } else if (id == R.id.play_btn) {
            doPauseResume();
            // Shows the bar again after toggling, so the icon and position stay visible for the
            // default timeout.
            show(sDefaultTimeout);
        } else if (id == R.id.full_screen) {
            Intent intent = new Intent(SecondWebActivity.this, VideoPlayActivity.class);
            // Hands the current videoPath to VideoPlayActivity under "path"; it is null if no
            // video was started.
            intent.putExtra("path", videoPath);
            startActivity(intent);
        } else if (id == R.id.close_video) {
            videoFl.setVisibility(View.GONE);
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            // Clearing videoPath keeps onResume from restarting the video, and resetting first
            // lets the page start another one.
            videoPath = null;
            first = true;
        }
    }

    /**
     * Latest pending debounced seek, kept so the next progress change can cancel it.
     */
    private Runnable mLastSeekBarRunnable;

    private void initFullScreen() {
        // The X5 extension is null when the X5 core isn't loaded, and then these video parameters
        // are skipped.
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false); // false表示X5全屏

            data.putBoolean("supportLiteWnd", false); // false：关闭小窗
            data.putInt("DefaultVideoScreen", 1); // 1：以页面内开始播放

            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Landscape changes nothing. Portrait clears the web view container's padding. Any
            // exception here is swallowed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout webviewParentLayout = (FrameLayout) findViewById(R.id.webview_parent_layout);
                webviewParentLayout.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the page and its script timers while in the background.
        mWebView.onPause();
        mWebView.pauseTimers();

        if (mVideoView.isPlaying()){
            mVideoView.pause();
            // The icon is set directly because mVideoView is now paused.
            play.setImageResource(R.mipmap.btn_play_gray);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onResume();
        // Restarts the video only if one was opened and not closed, then shows the bar for the
        // default timeout.
        if (videoPath != null && mVideoView != null) {
            mVideoView.start();
            play.setImageResource(R.mipmap.btn_pause_gray);
            show(sDefaultTimeout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page first so the current page stops before the view is destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.destroy();
        if (mVideoView.isPlaying()){
            mVideoView.stopPlayback();
        }
        audioStop();
        // Audio is reset first, then released; mMediaPlayer can't be used after this.
        mMediaPlayer.release();
    }

}
