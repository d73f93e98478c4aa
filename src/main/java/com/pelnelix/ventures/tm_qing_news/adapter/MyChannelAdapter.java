/*
 * Shows channel categories as text items. setData copies the given list, while getData exposes the
 * adapter's own list. One editing flag, flipped by trigger(), changes only how names are drawn.
 * Taps reach the listener with the item at the tapped position. layout(), text() and clickable()
 * are the hooks a subclass overrides to change the item layout, the label and whether taps are
 * delivered.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of "my channels". In edit mode (trigger()) each name shows a "×": a tap then takes it out.
 */
public class MyChannelAdapter extends RecyclerView.Adapter<MyChannelAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, PCategory.Category item, int position);
    }

    private List<PCategory.Category> data = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean editing;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<PCategory.Category> data) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // list throws a NullPointerException.
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * The live list: changes to it show after a notify call.
     */
    public List<PCategory.Category> getData() {
        return data;
    }

    /**
     * Switches the edit look on or off.
     */
    public void trigger() {
        // Each call flips the flag, so two calls restore the normal look, and every row is
        // redrawn.
        editing = !editing;
        notifyDataSetChanged();
    }

    protected int layout() {
        return R.layout.tm_qing_news_channel_my_item;
    }

    protected String text(PCategory.Category item) {
        // For example, "Sports" shows as "Sports ×" while editing.
        return editing ? item.plateName + " ×" : item.plateName;
    }

    protected boolean clickable() {
        return true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv.setText(text(data.get(position)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A tap is dropped when no listener is set, when clickable() is false, or while
                // the row has no position.
                if (listener != null && clickable() && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, data.get(position), position);
                }
            });
        }
    }
}
