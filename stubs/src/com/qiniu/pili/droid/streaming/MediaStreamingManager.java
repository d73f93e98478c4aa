/*
 * Stand-in for Qiniu's camera streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves. No
 * camera or encoder can be had here: see MediaStreamingManager.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * A plain pusher: there is no camera or encoder, so it reports the states a real one goes through, on the
 * main thread: resume() opens the camera (PREPARING, READY), startStreaming() connects to the publish url
 * (CONNECTING, STREAMING), pause() stops (SHUTDOWN).
 */
public class MediaStreamingManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreamingStateChangedListener listener;
    private CameraStreamingSetting setting;
    private StreamingProfile profile;
    private StreamingState state;

    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType type) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.setting = setting;
        this.profile = profile;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean resume() {
        report(StreamingState.PREPARING);
        report(StreamingState.READY);
        return true;
    }

    public void pause() {
        report(StreamingState.SHUTDOWN);
    }

    public boolean startStreaming() {
        if (profile == null || profile.getPublishUrl() == null) return false;
        report(StreamingState.CONNECTING);
        report(StreamingState.STREAMING);
        return true;
    }

    /** Releases the pusher: with no camera or encoder here, it only stops reporting states. */
    public void destroy() {
        listener = null;
    }

    public boolean switchCamera() {
        setting.setCameraId(1 - setting.getCameraId());
        return true;
    }

    public StreamingState getState() {
        return state;
    }

    private void report(StreamingState next) {
        main.post(() -> {
            state = next;
            if (listener != null) listener.onStateChanged(next, null);
        });
    }
}
