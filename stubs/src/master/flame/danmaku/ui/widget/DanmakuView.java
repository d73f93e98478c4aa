/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * A plain renderer: prepare() reports prepared() on the main thread; once started, the view's clock runs and
 * each comment whose time has come crosses the view from right to left in its own line (up to the
 * context's maximum lines), over 4 seconds. Hidden, the clock pauses.
 */
public class DanmakuView extends View {
    private static final long CROSS_MILLIS = 4000;
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private int lines = 5;
    private boolean started;
    private boolean shown = true;
    private long clockBase;
    private long pausedAt;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        IDanmakus start = parser.getDanmakus();
        if (start instanceof Danmakus) items.addAll(((Danmakus) start).items);
        if (context.maximumLines != null && context.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL) != null) {
            lines = context.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        }
        post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    /**
     * This does nothing here, though DanmakuFlameMaster shows a frame-rate counter on the view
     * when it is set.
     */
    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        started = true;
        clockBase = SystemClock.uptimeMillis();
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) return 0;
        return shown ? SystemClock.uptimeMillis() - clockBase : pausedAt;
    }

    public void hideAndPauseDrawTask() {
        pausedAt = getCurrentTime();
        shown = false;
        setVisibility(INVISIBLE);
    }

    public void showAndResumeDrawTask(Long position) {
        clockBase = SystemClock.uptimeMillis() - (position == null ? pausedAt : position);
        shown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    /** May be called from any thread. */
    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (items) {
            items.add(danmaku);
        }
        postInvalidate();
    }

    public List<BaseDanmaku> getDanmakus() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public void release() {
        started = false;
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * Every comment scrolls from right to left here, whatever its type, the top-fixed one too, and
     * its shadow colour goes unused. The callback's updateTimer, danmakuShown and drawingFinished
     * are never called, unlike DanmakuFlameMaster, which reports the clock and each comment as it
     * draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || !shown) return;
        long now = getCurrentTime();
        int line = 0;
        boolean more = false;
        for (BaseDanmaku d : getDanmakus()) {
            long age = now - d.getTime();
            if (age < 0) {
                more = true;
                continue;
            }
            if (age > CROSS_MILLIS) continue;
            paint.setTextSize(d.textSize);
            paint.setColor(d.textColor);
            float width = paint.measureText(d.text.toString());
            float x = getWidth() - (getWidth() + width) * age / CROSS_MILLIS;
            canvas.drawText(d.text.toString(), x, (line % lines + 1) * (d.textSize + 2 * d.padding), paint);
            line++;
            more = true;
        }
        if (more) postInvalidateDelayed(16);
    }
}
