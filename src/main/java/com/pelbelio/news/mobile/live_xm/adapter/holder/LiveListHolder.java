/*
 * Holds the views of one row of the live list, looked up once by id so that binding need not
 * search the row again.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * One live of the list: cover, title, source, counts, share and status.
 */
public class LiveListHolder extends RecyclerView.ViewHolder {
    public ImageView coverImg;
    public TextView titleTv;
    public ImageView sourceCoverImg;
    public TextView sourceTitleTv;
    public TextView likeCountTv;
    public TextView commentAbleCountTv;
    public TextView countNumTv;
    public ImageView shareIV;
    public TextView text;

    /**
     * The row layout must contain each of these ids; a missing one leaves its field null.
     */
    public LiveListHolder(View itemView) {
        super(itemView);
        coverImg = itemView.findViewById(R.id.cover_img);
        titleTv = itemView.findViewById(R.id.title_tv);
        sourceCoverImg = itemView.findViewById(R.id.source_cover_img);
        sourceTitleTv = itemView.findViewById(R.id.source_title_tv);
        likeCountTv = itemView.findViewById(R.id.like_count_tv);
        // The view with id comment_count_tv is held as commentAbleCountTv.
        commentAbleCountTv = itemView.findViewById(R.id.comment_count_tv);
        countNumTv = itemView.findViewById(R.id.count_num_tv);
        shareIV = itemView.findViewById(R.id.share_iv);
        // The view with id status_tv is held in the field named text.
        text = itemView.findViewById(R.id.status_tv);
    }
}
