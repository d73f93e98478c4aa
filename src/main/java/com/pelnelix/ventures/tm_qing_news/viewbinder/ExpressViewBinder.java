/*
 * Renders a Plates.Plate as a single line that flips through the entries in its serviceLists, with
 * a more button that opens the full list. onBindViewHolder stores the plate on the holder before
 * bind. This matters because the more button's listener, set once in the constructor, reads
 * plateName and plateId from whichever plate is currently bound.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.widget.NoticeView;

import me.drakeet.multitype.ItemViewBinder;

public class ExpressViewBinder extends ItemViewBinder<Plates.Plate, ExpressViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.tm_qing_news_express_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate plate) {
        holder.item = plate;
        holder.bind(plate);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Plates.Plate item;
        private NoticeView newsTitle;

        ViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_title);
            // A tapped notice is opened through NavigateUtils with the entry it carries.
            newsTitle.setOnNoticeClickListener((pos, information) -> NavigateUtils.navigate(itemView.getContext(), information));
            itemView.findViewById(R.id.news_more).setOnClickListener(v -> {
                Context context = itemView.getContext();
                Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                intent.putExtra("title", item.plateName);
                intent.putExtra("plate_id", item.plateId);
                context.startActivity(intent);
            });
        }

        private void bind(Plates.Plate item) {
            // Flipping runs only for two or more entries. With fewer, stopFlipping is called
            // explicitly, which also halts any flipping left over from an earlier bind of this
            // holder.
            newsTitle.addNotice(item.serviceLists);
            if (item.serviceLists.size() > 1) {
                newsTitle.startFlipping();
            } else {
                newsTitle.stopFlipping();
            }
        }
    }
}
