/*
 * Binds one Information item to a three-picture news row in a MultiType list, taking the pictures
 * from the item's comma-separated thumbnail string. onCreateViewHolder inflates the row and caches
 * its views. onBindViewHolder runs on each use of the holder, filling the texts and pictures and
 * setting the type label. The holder stores the bound item so that the click listener, created
 * along with the holder, navigates with the most recent item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class NewsItem3Binder extends ItemViewBinder<Information, NewsItem3Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        holder.item = item;
        holder.newsSource.setText(item.resource);
        holder.newsDate.setText(item.time);
        LabelHelper.showTopTitle(holder.title, item, 3);
        // The first two entries are loaded unconditionally, so the string needs at least two
        // comma-separated entries. For example, "a,b" gives a split of length 2, fills iv1 and
        // iv2, and clears iv3 below.
        String[] split = item.thumbnail.split(",");
        GlideApp.with(holder.iv1)
                .load(split[0])
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.iv1);

        GlideApp.with(holder.iv2)
                .load(split[1])
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.iv2);

        // The third image shows the third entry; with two entries it is cleared, so a recycled row
        // keeps no earlier picture.
        if (split.length >= 3) {
            GlideApp.with(holder.iv3)
                    .load(split[2])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.iv3);
        } else {
            // Clearing also cancels any load still pending for iv3 from the holder's previous
            // item, which could otherwise land after this bind.
            GlideApp.with(holder.iv3).clear(holder.iv3);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        // Same label rule as the single-picture row: INVISIBLE keeps the label's space when no
        // type matches.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // Only the left compound drawable (index 0) is replaced; indices 1 to 3 are the
            // current top, right and bottom drawables, passed back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title, newsDate, newsSource, tvType;
        private ImageView iv1, iv2, iv3;
        /**
         * Read when the row is tapped, not when the listener was made, so it follows every rebind.
         */
        private Information item;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            itemView.setOnClickListener(v -> NavigateUtils.navigate(itemView.getContext(), item));
        }
    }
}
