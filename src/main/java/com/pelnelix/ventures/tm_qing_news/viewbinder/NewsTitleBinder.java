/*
 * Binds a NewsTitle section header to a row that shows its title and has a "more" control opening
 * TMNewsListMoreActivity for that section. The holder stores the bound header, so the listener
 * attached once at creation passes the latest titleName and plateId as the "title" and "plate_id"
 * extras.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;

import me.drakeet.multitype.ItemViewBinder;

public class NewsTitleBinder extends ItemViewBinder<NewsTitle, NewsTitleBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_title_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsTitle item) {
        holder.item = item;
        holder.title.setText(item.titleName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private NewsTitle item;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            // Only the "more" view gets a click handler, not the whole row. It reads item when
            // tapped, so onBindViewHolder must have set it first.
            itemView.findViewById(R.id.news_group_more).setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                intent.putExtra("title", item.titleName);
                intent.putExtra("plate_id", item.plateId);
                context.startActivity(intent);
            });
        }
    }
}
