/*
 * Holds the views of one row of the member's lives list, looked up once by id so that binding need
 * not search the row again.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * One of the member's lives: time, status button, cover and title.
 */
public class HistoryHolder extends RecyclerView.ViewHolder {
    public TextView timeTv;
    public TextView statusBtn;
    public ImageView coverImg;
    public TextView titleTv;

    /**
     * The row layout must contain each of these ids; a missing one leaves its field null.
     */
    public HistoryHolder(View itemView) {
        super(itemView);
        timeTv = itemView.findViewById(R.id.time_tv);
        statusBtn = itemView.findViewById(R.id.status_btn);
        coverImg = itemView.findViewById(R.id.cover_img);
        titleTv = itemView.findViewById(R.id.title_tv);
    }
}
