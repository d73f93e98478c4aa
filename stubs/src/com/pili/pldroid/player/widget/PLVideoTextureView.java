/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player), which no registry serves. Written from the
 * app's calls only; see PLVideoTextureView.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.ByteArrayOutputStream;

/**
 * A plain player: no stream can be decoded here, so it keeps a player's states and clock and reports them as
 * the real one would. start() with a path prepares (PLOnPreparedListener) and plays, the position runs with
 * the clock while playing, a frame capture is the view drawn as a JPEG, and an empty path is an error.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private String path;
    private boolean playing;
    private boolean prepared;
    private long position;
    private long startedAt;
    private AVOptions options = new AVOptions();
    private IMediaController controller;
    private PLOnPreparedListener onPrepared;
    private PLOnErrorListener onError;
    private PLOnImageCapturedListener onImageCaptured;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setLooping(boolean looping) {
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
    }

    public void setOnImageCapturedListener(PLOnImageCapturedListener listener) {
        onImageCaptured = listener;
    }

    /** Nothing is drawn here, so the ratio has no picture to fit. */
    public void setDisplayAspectRatio(int ratio) {
    }

    public String getVideoPath() {
        return path;
    }

    public boolean isLiveStreaming() {
        return options.getInteger("live-streaming", 0) == 1;
    }

    public void setVideoPath(String path) {
        this.path = path;
        prepared = false;
        position = 0;
    }

    @Override
    public void start() {
        if (path == null || path.isEmpty()) {
            post(() -> {
                if (onError != null) onError.onError(-1);
            });
            return;
        }
        if (!prepared) {
            prepared = true;
            post(() -> {
                if (onPrepared != null) onPrepared.onPrepared(0);
            });
        }
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stopPlayback() {
        pause();
        prepared = false;
        position = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** A live stream has no end: 0. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** The stream time of an RTMP source: -1 for other sources. */
    public long getRtmpVideoTimestamp() {
        return path != null && path.startsWith("rtmp") ? getCurrentPosition() : -1;
    }

    @Override
    public void seekTo(long to) {
        position = to;
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    /** The frame on screen as a JPEG, to the capture listener. */
    public void captureImage(long delayMs) {
        postDelayed(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (onImageCaptured != null) onImageCaptured.onImageCaptured(out.toByteArray());
        }, delayMs);
    }
}
