/*
 * A MagicIndicator navigator that draws its own dots on a single view. The count and gravity set
 * by callers are read in onDraw. A page selection changes which dot is filled and then redraws.
 */
package com.pelnelix.ventures.tm_qing_news.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots, one per page, the selected one filled and the others ringed, at the left (dot gravity
 * 0), centre (1) or right (2).
 */
public class DotNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int gravity = 1;
    private int count;
    private int selected;

    public DotNavigator(Context context) {
        super(context);
        // The radius is 3 dp in pixels, and the stroke of ringed dots is a third of that, or 1 dp.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    public void setDotGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
    }

    public void setCircleCount(int count) {
        this.count = count;
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** Pages of a cyclic pager count on past the dots: they wrap round. */
    @Override
    public void onPageSelected(int position) {
        // With 4 dots, page 6 of a cyclic pager selects dot 2. A count of 0 avoids division by
        // zero.
        selected = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets a slot four radii wide and is centred in it, which leaves a gap of two
        // radii between neighbours.
        float step = radius * 4;
        float width = count * step;
        // Any gravity other than 0 or 2 centres the row across the view's full width.
        float start = gravity == 0 ? getPaddingLeft() : gravity == 2 ? getWidth() - getPaddingRight() - width
                : (getWidth() - width) / 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + step * i + step / 2, getHeight() / 2f, radius, paint);
        }
    }
}
