/*
 * Lets an ItemTouchHelper reorder the adapter's channel list by long-press drag in any direction,
 * but only after setEnable(true). Swiping is turned off. Each move takes the item out of the list
 * at its old position, inserts it at the new one, and then tells the adapter about the move.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnelix.ventures.tm_qing_news.adapter.MyChannelAdapter;

/**
 * Dragging "my channels" into another order, while enabled (in the manage screen's edit mode).
 */
public class ChannelTouchCallback extends ItemTouchHelper.Callback {
    private final MyChannelAdapter adapter;
    /**
     * False until setEnable is called, so a long press starts no drag by default.
     */
    private boolean enable;

    public ChannelTouchCallback(MyChannelAdapter adapter) {
        this.adapter = adapter;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                          @NonNull RecyclerView.ViewHolder to) {
        // Removing at 0 and then adding at 2 turns [A, B, C] into [B, C, A].
        adapter.getData().add(to.getAdapterPosition(), adapter.getData().remove(from.getAdapterPosition()));
        adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
