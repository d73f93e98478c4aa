package ezy.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for czy1121's BannerView (ezy.ui.view), which no registry serves: a pager of one view per item, made
 * by the view factory, that moves on to the next item every few seconds once started, while on a window.
 */
public class BannerView extends FrameLayout {
    public interface ViewFactory {
        View create(Object item, int position, ViewGroup container);
    }

    private static final long INTERVAL = 3000;
    private final ViewPager pager;
    private List<?> items = new ArrayList<>();
    private ViewFactory factory;
    private boolean started;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewFactory(ViewFactory factory) {
        this.factory = factory;
    }

    public void setDataList(List<?> list) {
        items = list;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = factory.create(items.get(position), position, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void start() {
        started = true;
        removeCallbacks(next);
        if (items.size() > 1) postDelayed(next, INTERVAL);
    }

    /** A list that rebinds its rows takes the banner off the window and back: it goes on turning. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
