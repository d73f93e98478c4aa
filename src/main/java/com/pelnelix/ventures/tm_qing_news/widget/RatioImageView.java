/*
 * Image view that can force its height to follow its width by a fixed ratio read from the XML
 * attribute tm_qing_news_ratio. Only the constructors that receive attributes read the ratio; the
 * context-only constructor leaves it at 0, so measuring then behaves like a plain image view.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.R;

public class RatioImageView extends AppCompatImageView {
    /**
     * Zero or negative disables ratio sizing; init keeps 0 when the attribute is absent.
     */
    private float ratio = 0; // 通过xml配置

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the ratio once at construction; the TypedArray is recycled so its pooled storage can
     * be reused.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_tm_qing_news_ratio, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // Width is resolved first from the parent's spec so getMeasuredWidth has a value; both
            // sizes are then forced exactly, e.g. width 300 and ratio 1.5 give height (int)(300 /
            // 1.5) = 200, with any fraction truncated.
            setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
            //高度设置为 宽度/ratio
            super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / ratio), MeasureSpec.EXACTLY));
        } else {
            // Non-positive ratio falls back to normal measuring with the original specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
