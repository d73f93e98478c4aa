/*
 * Binds a list of Comment records to RecyclerView rows. The list is owned here and changes only
 * through setData, which redraws every row. Taps on a row's like and reply views go through its
 * view holder, which looks up the row's current position and passes that comment to the listener
 * set for that view. With no reply listener, the reply line is hidden. One XEmoticon instance
 * renders the text of all rows.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;

import java.util.ArrayList;
import java.util.List;

import cn.ingxin.emoticions.xlh.XlhResolverFactory;
import cn.ingxin.emoticons.def.DefResolverFactory;
import cn.ingxin.emoticons.emoticons.XEmoticon;

/**
 * Comments or replies: avatar, name, time, text with its emoticons, likes (tap to like or unlike) and,
 * for a comment with replies, a line that opens them.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    /**
     * Receives the tapped view, the comment and its adapter position at the moment of the tap.
     */
    public interface OnCommentClickListener {
        void onClick(View view, Comment comment, int position);
    }

    private final List<Comment> data = new ArrayList<>();
    /**
     * Built once and reused on every bind rather than made per row.
     */
    private final XEmoticon xEmoticon = new XEmoticon.Builder()
            .addResolverFactory(XlhResolverFactory.create())
            .addResolverFactory(DefResolverFactory.create()).build();
    private OnCommentClickListener likeClickListener;
    private OnCommentClickListener replyClickListener;

    public void setLikeClickListener(OnCommentClickListener listener) {
        likeClickListener = listener;
    }

    public void setReplyClickListener(OnCommentClickListener listener) {
        replyClickListener = listener;
    }

    /**
     * Shows the list, after the shown ones when appending; a null list changes nothing.
     */
    public void setData(List<Comment> list, boolean append) {
        // Replacing clears first, so setData(null, false) empties the list.
        if (!append) {
            data.clear();
        }
        if (list != null) {
            data.addAll(list);
        }
        // Redraws all rows, whether appending or replacing.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tm_qing_news_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = data.get(position);
        holder.name.setText(comment.nickname);
        holder.time.setText(comment.createTime);
        xEmoticon.displayEmoticon(holder.content, comment.content);
        // The like count follows a fixed prefix; for example, 12 gives "赞 12".
        holder.like.setText("赞 " + comment.likeCount);
        // Set on every bind because recycled rows keep their last state. A non-zero likeId selects
        // the view, and zero clears the selection.
        holder.like.setSelected(comment.likeId != 0);
        // Checked at bind time, so a reply listener set after rows are shown appears only once
        // they rebind.
        holder.replies.setVisibility(replyClickListener != null ? View.VISIBLE : View.GONE);
        // Shows the count when there are replies, so 3 gives "3条回复". With none, it shows the plain
        // "回复" label.
        holder.replies.setText(comment.replyCount > 0 ? comment.replyCount + "条回复" : "回复");
        // Loads the avatar cropped to a circle, showing a placeholder until the image arrives.
        GlideApp.with(holder.avatar).load(comment.headPic).apply(RequestOptions.circleCropTransform())
                .placeholder(R.mipmap.tm_qing_news_placeholder).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name, time, content, like, replies;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.comment_avatar);
            name = itemView.findViewById(R.id.comment_name);
            time = itemView.findViewById(R.id.comment_time);
            content = itemView.findViewById(R.id.comment_content);
            like = itemView.findViewById(R.id.comment_like);
            replies = itemView.findViewById(R.id.comment_replies);
            // The listener fields are read at tap time, so listeners set after the holder is made
            // still receive taps.
            like.setOnClickListener(v -> click(likeClickListener, v));
            replies.setOnClickListener(v -> click(replyClickListener, v));
        }

        private void click(OnCommentClickListener listener, View v) {
            // The position is read at tap time, so a moved row reports its current comment.
            // NO_POSITION, which occurs during removal or before a pending full refresh is laid
            // out, is ignored.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onClick(v, data.get(position), position);
            }
        }
    }
}
