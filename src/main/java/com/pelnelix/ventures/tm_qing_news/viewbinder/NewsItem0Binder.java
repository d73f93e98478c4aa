/*
 * Binds an Information to a text row showing its source, time and title, for a MultiType list, and
 * opens the item when the row is tapped. The click listener is set once per holder and reads the
 * item field, which onBindViewHolder reassigns on every bind. That way a recycled row always opens
 * the news it currently shows.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class NewsItem0Binder extends ItemViewBinder<Information, NewsItem0Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        holder.item = information;
        holder.newsSource.setText(information.resource);
        holder.newsDate.setText(information.time);
        // LabelHelper.showTopTitle fills the title view from the whole Information object rather
        // than from a single title string.
        LabelHelper.showTopTitle(holder.title, information, 0);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is read by the click listener at tap time, so it must be assigned on every bind.
         */
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            itemView.setOnClickListener(v -> NavigateUtils.navigate(itemView.getContext(), item));
        }
    }
}
