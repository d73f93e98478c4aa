/*
 * Shows a grid or list of news entries, each with a title and thumbnail, and opens the tapped
 * entry through `NavigateUtils`. The adapter owns its own item list; `setDatas` copies new data
 * into it and refreshes only when the contents differ. Each view holder keeps the item last bound
 * to it, so one click listener per holder serves every item the holder is recycled for.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    /**
     * Owned by the adapter; callers never hold this list, they replace its contents through
     * `setDatas`.
     */
    private List<Information> items = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_discover_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Refreshes only when sizes differ or some incoming item is missing, so the same items in a
     * new order are ignored; e.g. [A,B] then [B,A] causes no refresh. A null `datas` throws on
     * `size()`.
     */
    public void setDatas(List<Information> datas) {
        if(items.size() != datas.size() ||
                !items.containsAll(datas)){
            items.clear();
            if(!datas.isEmpty()){
                items.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Same view the superclass stores; kept here for the click listener and Glide calls.
         */
        private View  itemView;
        private TextView title;
        private ImageView icon;
        private Information item;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title_tv);
            icon = itemView.findViewById(R.id.icon);
            // Set up once per holder and reads the `item` field at click time, so it opens
            // whatever `bind` stored last; a null item is logged and ignored by `navigate`.
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        private void bind(Information item, int position) {
            this.item = item;
            // A null item clears both views so a recycled holder does not keep showing the
            // previous entry.
            if (item != null) {
                title.setText(item.informationTitle);
                // 加载icon
                GlideApp.with(itemView).load(item.thumbnail).into(icon);
            } else {
                title.setText(null);
                icon.setImageBitmap(null);
            }
        }
    }

}
