package cn.ingxin.emoticons.emoticons;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

// Stand-in for the cn.ingxin emoticon: a code such as "[微笑]" that stands in text for a small picture,
// here a dot in the emoticon's own colour.
public class Emoticon {
    public final String code;
    private final int color;

    public Emoticon(String code, int color) {
        this.code = code;
        this.color = color;
    }

    /** The emoticon's picture, size by size pixels. */
    public Drawable getDrawable(int size) {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(color);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        dot.setBounds(0, 0, size, size);
        return dot;
    }
}
