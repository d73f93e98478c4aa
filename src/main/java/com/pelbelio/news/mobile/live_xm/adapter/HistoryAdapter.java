/*
 * Binds History records to list rows that show a time range, a cover, a title and a status button.
 * Status 0 and status 1 both give a button that opens SWCameraStreamingActivity with the record's
 * push URL and id. Status 2 gives a grey button that cannot be clicked. The adapter keeps the
 * caller's list object, so the caller must notify it after changing that list.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.base.uicore.util.ImageLoadUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.SWCameraStreamingActivity;
import com.pelbelio.news.mobile.live_xm.adapter.holder.HistoryHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
    private List<History> mList;
    private Activity activity;

    /**
     * Parses the time strings from the record, and toDateFormat below reformats them for display.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    public HistoryAdapter(List<History> list, Activity activity) {
        mList = list;
        this.activity = activity;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.videoa01_history_item_layout, viewGroup, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final History live = mList.get(position);
        try {
            // The end time is formatted as yyyy.MM.dd HH:mm, which is 16 characters, so
            // substring(11, 16) keeps only HH:mm; an end at 18:30 therefore shows as the full
            // start stamp followed by " - 18:30".
            String history = toDateFormat.format(dateFormat.parse(live.getStart_time())) + " - " + toDateFormat.format(dateFormat.parse(live.getEnd_time())).substring(11, 16);
            holder.timeTv.setText(history);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Holders are recycled, so the click state and the listener are reset here first; a status
        // outside 0–2 then keeps the old button text but has no listener.
        holder.statusBtn.setClickable(true);
        holder.statusBtn.setOnClickListener(null);
        // 封面 设置
        ImageLoadUtil.loadRadiuImg(holder.coverImg, live.getAttachment().getUrl(), 8);
        // Status 0 ("start live") and status 1 ("live") start the same streaming screen with the
        // same extras.
        if (live.getStatus() == 0) {
            holder.statusBtn.setText("开始直播");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(Color.WHITE);
            holder.statusBtn.setClickable(true);
            holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SWCameraStreamingActivity.class);
                    intent.putExtra("stream_publish_url", live.getPush_url());
                    intent.putExtra("live_id", live.getId());
                    activity.startActivity(intent);
                }
            });
        } else if (live.getStatus() == 1) {
            holder.statusBtn.setText("直播中");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(Color.WHITE);
            holder.statusBtn.setClickable(true);
            holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SWCameraStreamingActivity.class);
                    intent.putExtra("stream_publish_url", live.getPush_url());
                    intent.putExtra("live_id", live.getId());
                    activity.startActivity(intent);
                }
            });
        } else if (live.getStatus() == 2) {
            holder.statusBtn.setText("已完成");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#eaebec"));
            holder.statusBtn.setTextColor(Color.parseColor("#939495"));
            holder.statusBtn.setClickable(false);
        }
        holder.titleTv.setText(live.getTitle());
        // Replaces any listener left on the recycled row with one that does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
