/*
 * Text span drawn as a badge: the span's drawable is painted as a background and the covered
 * characters are drawn over it, with padding inside and margins outside. getSize computes the
 * width and, through resetDrawable, resizes the drawable's bounds and pushes color, radius and
 * stroke width into a LabelDrawable; draw then paints with those bounds, so the text layout's
 * measure pass must run before drawing. Setter changes only take effect at the next getSize call.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class Label extends ImageSpan {
    private int color = Color.BLACK;
    private int radius;
    private int strokeWidth;
    private int paddingStart;
    private int paddingEnd;
    private int marginStart;
    private int marginEnd;

    public Label(Drawable drawable) {
        super(drawable);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setPadding(int start, int end) {
        this.paddingStart = start;
        this.paddingEnd = end;
    }

    public void setMargin(int start, int end) {
        this.marginStart = start;
        this.marginEnd = end;
    }

    /**
     * 处理尺寸（在固定不使用图片）
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is based on one fixed character times the span length, so every character counts
        // as the same width, e.g. a glyph 14.4 wide rounds to 14 and 3 characters give 42.
        float textSize = paint.measureText("\u5b50");
        int textWidth = Math.round(textSize);
        int w = textWidth * (end - start);
        resetDrawable(paint, w);
        // Margins are added only to the reported span width, not to the drawable, e.g. 42 + 4 + 4
        // padding + 2 + 2 margin = 54.
        w += paddingStart + paddingEnd + marginStart + marginEnd;
        return w;
    }

    private void resetDrawable(@NonNull Paint paint, int w) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height covers the font's full top-to-bottom extent, rounded up so descenders are not
        // clipped.
        int h = (int) Math.ceil(fm.bottom - fm.top);
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Bounds are edited in place on the drawable's rect so the background spans text width
        // plus both paddings, starting from its existing left edge.
        rect.right = w + paddingStart + paddingEnd;
        rect.bottom = h;
        // Style values are pushed only into a LabelDrawable; any other drawable keeps its own
        // look.
        if (drawable instanceof LabelDrawable) {
            LabelDrawable labelDrawable = (LabelDrawable) drawable;
            labelDrawable.setColor(color);
            labelDrawable.setRadius(radius);
            labelDrawable.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * 处理Span，所谓的处理Span就是要为其提供绘制
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        Drawable drawable = getDrawable();
        // Moves the origin to the span's left edge past the start margin and to the line top, so
        // the drawable drawn at its bounds covers the badge area.
        canvas.translate(x + marginStart, top);
        //如果需要图片做背景，就需要对图片进行拉伸
        drawable.draw(canvas);
        // Shifts right by the start padding and back down by top so the baseline y, given in line
        // coordinates, places the text correctly; restore later undoes both translations.
        canvas.translate(paddingStart, -top);
        paint.setColor(color);
        paint.getTextSize();
        canvas.drawText(text.subSequence(start, end).toString(), 0, y, paint);
        canvas.restore();
    }
}
