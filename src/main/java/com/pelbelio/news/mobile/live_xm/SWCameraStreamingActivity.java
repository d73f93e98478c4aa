/*
 * Pushes camera and microphone video to the publish URL passed in the intent, using Qiniu's
 * MediaStreamingManager with software codecs. onCreate prepares the stream and reports a start
 * (status 1) to the server. Once the SDK reports READY, streaming starts and TimeHandler ticks
 * once a second, showing the elapsed time in pushTimeTv. Closing or pressing back asks for
 * confirmation, and a successful stop request (status 2) posts LiveEndEvent and finishes. A full
 * wake lock is held between onResume and onPause, and onDestroy drops the pending subscriptions,
 * the tick messages and the manager.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.util.log.LogUtil;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.ui.CameraPreviewFrameView;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class SWCameraStreamingActivity extends Activity implements StreamingStateChangedListener, View.OnClickListener {
    /**
     * Tag given to the wake lock.
     */
    private static final String POWER_LOCK = SWCameraStreamingActivity.class.getSimpleName();
    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile mProfile;
    private CameraStreamingSetting setting;
    private boolean cameraFront;
    ImageView switchCamera;
    ImageView closeThis;
    public TextView pushTimeTv;
    /**
     * Seconds shown so far. Only TimeHandler increments it, once per tick, and it is formatted by
     * getTime.
     */
    public int timeCount = 0;

    private PowerManager.WakeLock mWakeLock = null;
    private Disposables disposables = new Disposables();
    TimeHandler handler;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.switch_camera) {
            cameraFront = !cameraFront;
            if (mMediaStreamingManager != null) {
                mMediaStreamingManager.switchCamera();
            }
        } else if (vId == R.id.close_this) {
            showClose();
        }
    }

    /**
     * Read from the intent extra, or 0 when that extra is absent. It is sent with every start and
     * stop request.
     */
    int live_id;

    /**
     * Only the positive button sends option(2), and the activity finishes only if that request
     * succeeds; cancelling just dismisses the dialog.
     */
    private void showClose() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("立即结束直播？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        option(2);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation instead of closing the screen at once, so the
        // stream is never left without a stop request.
        showClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swcamera_streaming);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on while the lock is held. It is acquired in
        // onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
        pushTimeTv = findViewById(R.id.tm_push_controll_time);

        switchCamera = findViewById(R.id.switch_camera);
        closeThis = findViewById(R.id.close_this);
        switchCamera.setOnClickListener(this);
        closeThis.setOnClickListener(this);

        CameraPreviewFrameView cameraPreviewFrameView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        // Created on the main thread, so the tick runs on the main looper. The weak reference
        // keeps pending delayed messages from holding the activity.
        handler = new TimeHandler(new WeakReference<>(this));

        String publishAddr = getIntent().getStringExtra("stream_publish_url");
        live_id = getIntent().getIntExtra("live_id", 0);
        // If setPublishUrl throws, the rest of the block is skipped. No manager is created or
        // prepared and option(1) is not sent, so the null checks and catch blocks elsewhere meet a
        // null manager.
        try {
            mProfile = new StreamingProfile();
            mProfile.setVideoQuality(20)
                    .setAudioQuality(11)
                    .setEncodingSizeLevel(1)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setPublishUrl(publishAddr);
            this.setting = new CameraStreamingSetting();
            this.setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT).setContinuousFocusModeEnabled(true).setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM).setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9).setFocusMode("continuous-video");
            mMediaStreamingManager = new MediaStreamingManager(this, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            mMediaStreamingManager.prepare(this.setting, mProfile);
            mMediaStreamingManager.setStreamingStateListener(this);
            // The start is reported right after prepare, before the SDK reaches READY.
            option(1);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * status 1 means start and 2 means stop. Only a successful stop response posts LiveEndEvent,
     * shows the toast and finishes. A failed stop is toasted and the screen stays open.
     */
    private void option(int status) {
        // Posts the user id from BaseKit, live_id and status. For status 1, both a response and an
        // error are only logged.
        Disposable disposable = Api.getInstance().service.openOffLive(BaseKit.getUser_id(), live_id, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveOnOffRep>() {
                    @Override
                    public void accept(LiveOnOffRep rep) {
                        LogUtil.d("test", "onNext");
                        if (status == 1) {
                            //start
                        } else if (status == 2) {
                            //stop
                            EventBus.getDefault().post(new LiveEndEvent());
                            ToastUtil.showToast("直播已完成");
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // Start failures are only printed; only a failed stop is shown to the
                        // user, and the screen stays open for another try.
                        if (status == 2) ToastUtil.showToast("网络异常");
                    }
                });
        disposables.add(disposable);
    }

    private static RequestBody toBody(String value) {
        // Wraps a string as a text/plain request body.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The isHeld checks keep acquire and release paired even if onResume or onPause runs
            // again.
            if (this.mWakeLock != null && !this.mWakeLock.isHeld()) {
                this.mWakeLock.acquire();
            }
            // Inside the try, so an exception from resume, including one from a null manager, is
            // only printed.
            mMediaStreamingManager.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
                this.mWakeLock.release();
            }
            mMediaStreamingManager.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the subscriptions first keeps a late stop response from posting, toasting or
        // calling finish after destroy. Removing the handler's messages stops the one-second tick
        // loop, which otherwise reposts itself.
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        if (mMediaStreamingManager != null) mMediaStreamingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        // Only READY does any work: it starts streaming and the timer. The other states are
        // ignored or only logged.
        switch (streamingState) {
            case PREPARING:
                break;
            case READY:
                try {
                    // startStreaming is called on a new thread. The tick is then handed back to
                    // the main looper through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaStreamingManager != null) {
                                mMediaStreamingManager.startStreaming();
                                // Checked on the main thread, where the tick reposts itself, so a
                                // resume never starts a second tick.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!handler.hasMessages(1)) handler.sendEmptyMessage(1);
                                    }
                                });
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONNECTING:
                break;
            case STREAMING:
                break;
            case SHUTDOWN:
                LogUtil.d("test", "推流结束");
                break;
            case IOERROR:
                break;
            case DISCONNECTED:
                break;
            case OPEN_CAMERA_FAIL:
                LogUtil.d("test", "OPEN_CAMERA_FAIL");
                break;
            case AUDIO_RECORDING_FAIL:
                LogUtil.d("test", "录制失败");
                break;
        }
    }

    /**
     * Drives the elapsed-time label: message 1 increments timeCount, shows the formatted time and
     * queues the next message 1 second later.
     */
    @SuppressLint("HandlerLeak")
    static class TimeHandler extends Handler {

        private WeakReference<SWCameraStreamingActivity> mActivity;


        public TimeHandler(WeakReference<SWCameraStreamingActivity> mActivity) {


            this.mActivity = mActivity;


        }

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.what == 1) {

                // The next tick is queued before the activity is checked. The loop therefore keeps
                // running even when the activity is no longer reachable, until onDestroy removes
                // the messages.
                sendEmptyMessageDelayed(1, 1000);


                if (mActivity.get() != null) {

                    SWCameraStreamingActivity activity = mActivity.get();

                    // The first tick already increments, so the label first shows 00:01.
                    activity.timeCount++;


                    activity.pushTimeTv.setText(getTime(activity.timeCount));

                }

            }

        }


        /**
         * Turns seconds into MM:SS, or HH:MM:SS once there is at least one hour. For example, 75
         * gives minute 1 and second 15, shown as "01:15". 3725 gives minute 62 and second 5; the
         * minutes then split into hour 1 and minute 2, shown as "01:02:05".
         */
        private String getTime(int value) {

            StringBuffer sb = new StringBuffer();

            int minute = 0;  //分


            int second = 0;  //秒
            minute = value / 60;
            second = value % 60;
            int hour = 0; //小时

            if (minute >= 60) {

                hour = minute / 60;

                minute = minute % 60;

            }
            // The hour field appears only when the value reaches 3600 seconds; below that the
            // format stays two fields.
            if (hour > 0) {
                sb.append(String.format("%02d", hour));
                sb.append(":");

            }

            sb.append(String.format("%02d", minute));
            sb.append(":");

            sb.append(String.format("%02d", second));
            return sb.toString();
        }
    }
}
