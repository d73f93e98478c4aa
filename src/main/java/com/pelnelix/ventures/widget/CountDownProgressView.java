/*
 * Counts down by posting one Runnable to a main-thread Handler, which re-posts itself until
 * progress reaches 0. Each tick lowers progress by one, redraws, and reports the new value to the
 * listener. onDraw turns progress into the sweep of a ring around a dark disc with the label
 * centred inside. start() resets the count and begins the chain; stop() and detaching from the
 * window remove the pending tick.
 */
package com.pelnelix.ventures.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

/**
 * A round "skip" button whose ring runs down over the countdown. The listener hears the progress
 * left, from 100 down to 0; 0 means the time is up. stop() ends it with no further report.
 */
public class CountDownProgressView extends View {
    private static final long DEFAULT_TIME_MILLIS = 3000;
    /**
     * One countdown is 100 ticks, each timeMillis / STEPS apart; the default 3000 ms gives 30 ms
     * per tick. Long division rounds down, so any length under 100 ms gives a 0 ms delay and the
     * ticks run back to back.
     */
    private static final int STEPS = 100;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Bound to the main looper, so ticks run on the UI thread, where invalidate() may be called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeMillis = DEFAULT_TIME_MILLIS;
    private int progress = STEPS;
    private String text = "跳过";
    private OnProgressListener progressListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrementing before the report makes the first value heard after start() 99. The
            // last value is 0, after which no tick is posted again.
            progress--;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
            if (progress > 0) {
                handler.postDelayed(this, timeMillis / STEPS);
            }
        }
    };

    public CountDownProgressView(Context context) {
        this(context, null);
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.parseColor("#80000000"));
        circlePaint.setStyle(Paint.Style.FILL);
        // Color.parseColor needs a colour string such as "#RRGGBB" and throws
        // IllegalArgumentException for anything else.
        ringPaint.setColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(context)));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The length of the countdown.
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void start() {
        // Removing any pending tick first keeps a second start() from running two chains at twice
        // the speed.
        handler.removeCallbacks(tick);
        progress = STEPS;
        invalidate();
        handler.postDelayed(tick, timeMillis / STEPS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops ticking, so the Handler holds no pending post for it.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the whole stroke width off the half-size keeps the ring, which is drawn centred
        // on its path, inside the view. For example, an 80 px view with a 4 px stroke gets a
        // radius of 36.
        float radius = size / 2f - stroke;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise. 360f makes the product a
        // float, so progress 50 gives 180 degrees, half a ring.
        canvas.drawArc(ringRect, -90, 360f * progress / STEPS, false, ringPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's middle sits on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
