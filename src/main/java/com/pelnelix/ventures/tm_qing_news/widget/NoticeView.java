/*
 * Shows a list of Information titles one at a time as single-line text children of a ViewFlipper,
 * fading between them, and passes a tapped title's index and item to the registered listener.
 * addNotice rebuilds all children on each call. The listener is read only when a tap happens, so
 * it may be set before or after addNotice. The constructor sets a 3-second interval but does not
 * start flipping; that needs startFlipping or the autoStart attribute.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.List;

/**
 * Express news titles shown one at a time, flipping to the next every few seconds; a tap hands on the
 * shown item.
 */
public class NoticeView extends ViewFlipper {

    public interface OnNoticeClickListener {
        void onNoticeClick(int position, Information information);
    }

    private OnNoticeClickListener listener;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    /** Shows these items in place of the ones shown before. */
    public void addNotice(List<Information> notices) {
        // The old titles are removed first, so a null list leaves the view empty rather than
        // keeping stale items.
        removeAllViews();
        if (notices == null) {
            return;
        }
        for (int i = 0; i < notices.size(); i++) {
            // Each click lambda captures its own final index and item, so every child reports the
            // one it shows.
            final int position = i;
            final Information information = notices.get(i);
            TextView text = new TextView(getContext());
            text.setText(information.informationTitle);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(Color.rgb(51, 51, 51));
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNoticeClick(position, information);
                }
            });
            // Each title fills the flipper, so only the current child is visible.
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
