/*
 * Binds each comment of the given list to an item_video_comment row: avatar through ImageLoadUtil,
 * name, text, time and a reply-count button. The list is held as passed, so the caller fills it
 * and notifies the adapter. The reply button shows only when firstLevel is true, and its clicks go
 * to the listener with the row's layout position.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.uicore.util.ImageLoadUtil;
import com.pelbelio.news.mobile.live_xm.R;

import java.util.List;

/**
 * A video's comments. Top-level rows (firstLevel) have a reply button that opens their replies.
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.Holder> {
    private final List<VideoCommentResult.ListBean> mList;
    private final Activity activity;
    private final boolean firstLevel;
    /**
     * Until it is set, reply clicks are ignored.
     */
    private VideoCommentItemClickListener listener;

    public VideoCommentAdapter(List<VideoCommentResult.ListBean> list, Activity activity, boolean firstLevel) {
        mList = list;
        this.activity = activity;
        this.firstLevel = firstLevel;
    }

    public void setOnItemClickListener(VideoCommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_video_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoCommentResult.ListBean bean = mList.get(position);
        ImageLoadUtil.loadCommonImg(holder.headImg, bean.getHead_pic());
        holder.nameTv.setText(bean.getMember_name());
        holder.contentTv.setText(bean.getComment_content());
        holder.timeTv.setText(bean.getCreate_time());
        // Reply rows hide the button, so a reply's own reply count is never shown.
        holder.replyTv.setVisibility(firstLevel ? View.VISIBLE : View.GONE);
        // The count is set on every row, shown or not; for example, 3 replies reads 3回复.
        holder.replyTv.setText(bean.getReply_count() + "回复");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * An inner class, so the click handler can reach the adapter's current listener.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView headImg;
        TextView nameTv, contentTv, timeTv, replyTv;

        Holder(View itemView) {
            super(itemView);
            headImg = itemView.findViewById(R.id.head_img);
            nameTv = itemView.findViewById(R.id.name_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            replyTv = itemView.findViewById(R.id.reply_tv);
            // The listener is read at click time, not when the holder is made, so a listener set
            // after rows exist still works.
            replyTv.setOnClickListener(v -> {
                // getLayoutPosition is the position as laid out, which can differ from the
                // adapter's position while a change is still pending.
                if (listener != null) listener.onReplyClick(getLayoutPosition());
            });
        }
    }

    public interface VideoCommentItemClickListener {
        void onReplyClick(int position);
    }
}
