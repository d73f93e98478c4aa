/*
 * Draws a bar of play/pause, seek bar and time text along the bottom of this frame for a player
 * handed in through setMediaPlayer. While the bar is visible, the tick task refreshes it once a
 * second from the player. The fadeOut task hides it after the timeout. Touching the button or
 * dragging the bar cancels the pending hide and starts the timeout again, so the bar stays up
 * while it is in use.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * The replay's controls: play/pause, the position bar and time. They hide after 3 s; the hidden listener is told.
 */
public class MediaController extends FrameLayout implements IMediaController {
    /**
     * Milliseconds; used by show() and after each tap or drag.
     */
    private static final int TIMEOUT = 3000;
    private final ImageButton playButton;
    private final SeekBar progress;
    private final TextView time;
    private MediaPlayerControl player;
    private OnHiddenListener onHiddenListener;
    /**
     * Kept in one field so that removeCallbacks can cancel the exact instance that was posted; a
     * fresh lambda would not match it.
     */
    private final Runnable fadeOut = this::hide;
    /**
     * Reposts itself every 1000 ms only while the bar is visible, so the loop ends on its own once
     * the bar is hidden.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (isShowing()) postDelayed(this, 1000);
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) player.pause();
            else player.start();
            show(TIMEOUT);
        });
        progress = new SeekBar(context);
        // The bar runs in per-mille of the duration, 0 to 1000, so the same scale serves clips of
        // any length.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // The fromUser check skips the changes that update() makes through setProgress, so
                // refreshing never seeks. For example, duration 200000 ms and value 250 give
                // seekTo(200000 * 250 / 1000) = 50000. Multiplying before dividing keeps
                // precision.
                if (fromUser && player != null) player.seekTo(player.getDuration() * value / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The hide is held off while a finger is on the bar; release calls show again.
                removeCallbacks(fadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show(TIMEOUT);
            }
        });
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        bar.addView(playButton);
        // Width 0 with weight 1 gives the seek bar all the width left between the button and the
        // time.
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(time);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Shows the new player's state at once instead of waiting for the next show.
        update();
    }

    @Override
    public void show() {
        show(TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        setVisibility(VISIBLE);
        update();
        // Removing before posting keeps a single tick loop running however often show is called.
        removeCallbacks(tick);
        post(tick);
        removeCallbacks(fadeOut);
        // Cancelling first means an earlier, shorter timeout cannot cut this one short; a timeout
        // of 0 keeps the bar up until hide().
        if (timeout != 0) postDelayed(fadeOut, timeout);
    }

    @Override
    public void hide() {
        removeCallbacks(tick);
        setVisibility(GONE);
        // Told on every hide, whether it comes from the timeout or from a direct call.
        if (onHiddenListener != null) onHiddenListener.onHidden();
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setAnchorView(android.view.View view) {
    }

    private void update() {
        // Does nothing until setMediaPlayer has given a player.
        if (player == null) return;
        playButton.setImageResource(player.isPlaying() ? R.mipmap.btn_pause_gray : R.mipmap.btn_play_gray);
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // With position 30000 and duration 120000, the bar shows 250. A duration of 0 or less
        // shows 0 instead of dividing by zero.
        progress.setProgress(duration > 0 ? (int) (1000 * position / duration) : 0);
        time.setText(format(position) + "/" + format(duration));
    }

    private static String format(long millis) {
        // Minutes are not wrapped into hours: 75000 ms gives "01:15", and 3725000 ms gives
        // "62:05". Locale.US keeps the digits ASCII.
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
