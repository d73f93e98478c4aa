package com.ingxin.android.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// Stand-in for the com.ingxin.android.banner Banner: a ViewPager that, once autoPay() is called, moves on
// one page every interval while it is shown; cyclic, it goes from the last page back to the first.
public class Banner extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::next;
    private boolean cyclic;
    private int interval = 3000;
    private boolean playing;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCyclicEnable(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAutoInterval(int interval) {
        this.interval = interval;
    }

    /** The stand-in pages at ViewPager's own speed. */
    public void setScrollDurationFactor(double factor) {
    }

    /** Starts, or starts again, moving on by itself. */
    public void autoPay() {
        playing = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    private void next() {
        PagerAdapter adapter = getAdapter();
        if (!playing || adapter == null || adapter.getCount() < 2) return;
        int page = getCurrentItem() + 1;
        if (page < adapter.getCount()) setCurrentItem(page);
        else if (cyclic) setCurrentItem(0, false);
        handler.postDelayed(next, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) autoPay();
    }
}
