/*
 * Draws a stroked rounded rectangle inside the drawable's bounds with one shared paint. Colour,
 * corner radius and stroke width come from the setters, and alpha and colour filter go to the same
 * paint.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * The frame of a Label: a rounded outline in the label's colour.
 */
public class LabelDrawable extends android.graphics.drawable.Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private int radius;

    public LabelDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // bounds: a 4px stroke on 100x40 bounds draws the path on a 96x36 rect starting at (2,2).
        float inset = paint.getStrokeWidth() / 2;
        frame.set(getBounds());
        frame.inset(inset, inset);
        canvas.drawRoundRect(frame, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the outline is painted and the inside shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
